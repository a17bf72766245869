// Stand-in for the support MultiDexApplication (AAR only): a plain Application, since the JVM has no dex limit. Not the vendor's code.
package android.support.multidex;

public class MultiDexApplication extends android.app.Application {
}
