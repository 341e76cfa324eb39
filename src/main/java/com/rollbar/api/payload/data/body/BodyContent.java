/*
 * Interface whose implementers each supply a String key name through getKeyName.
 */
package com.rollbar.api.payload.data.body;

@SuppressWarnings("unused")
public interface BodyContent {

    String getKeyName();

}
