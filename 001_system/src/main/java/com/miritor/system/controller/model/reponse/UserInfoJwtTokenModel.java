package com.miritor.system.controller.model.reponse;

import lombok.Data;

@Data
public class UserInfoJwtTokenModel {
    private String sub;
    private String name;
    private String email;
}
