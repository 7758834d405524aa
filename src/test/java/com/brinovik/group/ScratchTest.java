package com.brinovik.group;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
/** Runs one test method: java ... ScratchTest Class#method */
public class ScratchTest {
    public static void main(String[] a) throws Exception {
        String[] p = a[0].split("#");
        Result r = new JUnitCore().run(Request.method(Class.forName(p[0]), p[1]));
        r.getFailures().forEach(f -> { System.out.println(f); System.out.println(f.getTrace()); });
        System.out.println("OK=" + r.wasSuccessful());
        System.exit(0);
    }
}
