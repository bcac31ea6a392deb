/*
 * Single-method interface answering a back press with a boolean result.
 */
package com.hikvision.automobile.listener;

public interface FragmentBackHandler
{
    boolean onBackPressed();
}
