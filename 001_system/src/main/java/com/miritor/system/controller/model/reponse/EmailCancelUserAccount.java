package com.miritor.system.controller.model.reponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class EmailCancelUserAccount {
    private String subject;
    private String fullNameUser;
    private String serviceName;
    private String signature;
    private Boolean isDefault;
}
