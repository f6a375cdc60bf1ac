/*
 * Declares an empty class with no fields or methods.
 */
package com.welvavex.oculus.core.mobile.association.ServerSync;

public class AssociationSyncHelper {
}
