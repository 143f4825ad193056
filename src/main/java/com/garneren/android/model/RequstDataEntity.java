/*
 * Generic serializable envelope pairing a HeaderEntity with a body of type T, with package-private
 * fields and no accessors.
 */
package com.garneren.android.model;

import java.io.Serializable;

public class  RequstDataEntity<T> implements Serializable{
     HeaderEntity header;
     T body;
}
