/*
 * Declares a serializable type with no fields or methods of its own.
 */
package com.mivanor.css.bean;

import java.io.Serializable;

public class MarkMimeUpload implements Serializable{
}
