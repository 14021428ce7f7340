package com.welredex.android.facebook.entity;

/**
 * This class represents a FacebookSwf object. It has no fields.
 * */ 
public class FacebookSwf {

}
