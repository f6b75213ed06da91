// Stand-in for the Facebook SDK (not rebuilt): the data of a Graph API answer.
package com.facebook.model;

public interface GraphObject {
    Object getProperty(String propertyName);
}
