/*
 * Serializable response header with code, description and sign; code and desc can only be read and
 * sign can only be written.
 */
package com.garneren.android.model;

import java.io.Serializable;

 public class HeaderEntity implements Serializable{
     private String code;
     private String desc;
     private String sign;

     public String getCode() {
         return code;
     }

     public String getDesc() {
         return desc;
     }

     public void setSign(String sign) {
         this.sign = sign;
     }
}
