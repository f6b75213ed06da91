package com.branovex.beans;

/**
 * The result of one finished request, handed to an OnResultListener.
 */
public class ResultBean {
}
