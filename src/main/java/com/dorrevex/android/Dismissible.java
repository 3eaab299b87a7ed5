/*
 * Declares a single check telling whether an object may be dismissed now.
 */
package com.dorrevex.android;

public interface Dismissible
{
   boolean canDismiss();
}
