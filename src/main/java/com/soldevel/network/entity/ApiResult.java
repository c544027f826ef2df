package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The envelope of every response: {"code":200,"message":"…","data":…}. Only code 200 is a
 * success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResult<T> {
    public int code;
    public String message;
    public T data;
}
