/*
 * Marker interface implemented by the model proxy classes.
 */
package com.aldaza.interactionworks.model.proxy;

public interface IMetadataProxy {

}
