/*
 * Empty marker interface implemented by UIElement and UIPage.
 */
package com.aldaza.interactionworks.model.data;

public interface IMetadata {

}
