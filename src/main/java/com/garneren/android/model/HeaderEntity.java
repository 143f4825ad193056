package com.garneren.android.model;

import java.io.Serializable;

 public class HeaderEntity implements Serializable{
     private String code;
     private String desc;
     private String sign;
}
