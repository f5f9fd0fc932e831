/*
 * Generic two-value holder built through the two-argument constructor; Lombok's equals, hashCode
 * and toString cover both values.
 */
package com.miritor.system.controller.model.reponse;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class CustomPair <K,T>{
    private K value1;
    private T value2;

}
