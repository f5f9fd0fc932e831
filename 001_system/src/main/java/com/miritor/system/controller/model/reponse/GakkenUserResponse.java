/*
 * Builds a user response from cached Redis user data.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.redis.model.RedisGakkenUserData;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/**
 * GakkenUserResponse class
 */
@Setter
@Getter
@Data
public class GakkenUserResponse {
    private String gidpk;
    private String gid;
    private String mailaddress_1;
    private String mailaddress_2;
    private String mailaddress_3;
    private String lastname;
    private String firstname;
    private int memberFlg;
    private int dataUtilAgreeFlg;
    private int withdrawalFlg;

    public GakkenUserResponse(RedisGakkenUserData redisGakkenUserData) {
        // gidpk takes the cached record's id.
        gidpk = redisGakkenUserData.getId();
        lastname = redisGakkenUserData.getLastname();
        firstname = redisGakkenUserData.getFirstname();
        // The single cached mail address fills only the first slot.
        mailaddress_1 = redisGakkenUserData.getMailAddress();
        memberFlg = redisGakkenUserData.getMemberFlg();
        dataUtilAgreeFlg = redisGakkenUserData.getDataUtilAgreeFlg();
        withdrawalFlg = redisGakkenUserData.getWithdrawalFlg();
    }
}
