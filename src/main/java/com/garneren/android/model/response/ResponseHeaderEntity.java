package com.garneren.android.model.response;

import com.garneren.android.model.HeaderEntity;

/**
 * Response header: code "0000" is success, desc tells the user what went wrong otherwise.
 */
public class ResponseHeaderEntity extends HeaderEntity {
}
