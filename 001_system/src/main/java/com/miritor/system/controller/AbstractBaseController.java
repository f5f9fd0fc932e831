/*
 * Base class for REST controllers that supplies the injected ResponseUtil and two small request
 * checks.
 */
package com.miritor.system.controller;

import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.ResponseUtil;

import java.util.stream.IntStream;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractBaseController {

    @Autowired
    public ResponseUtil responseUtil;

    /**
     * Linear scan with IntStream.anyMatch; an empty array gives false and a null array throws
     * NullPointerException.
     */
    public boolean validateItemInArray(int data, int[] array) {
        if(IntStream.of(array).anyMatch(x -> x == data)) {
            return true;
        }
        return false;
    }

    /**
     * The function use to validate page and size
     */
    public void validatePageSize(int page, int size) {
        // Pages are counted from 1, so a page or size of 0 fails with ERR_BAD_PARAMS.
        if (page < 1 || size < 1) {
            throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Page or Size must not be less than 1");
        }
    }

}
