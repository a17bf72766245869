// Stand-in for the Fabric kit base type. Not the vendor's code.
package io.fabric.sdk.android;

public abstract class Kit {
}
