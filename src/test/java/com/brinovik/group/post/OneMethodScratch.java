package com.brinovik.group.post;

/** Scratch runner (to delete): runs one test method given as class#method. */
public class OneMethodScratch {
    public static void main(String[] a) throws Exception {
        String[] p = a[0].split("#");
        org.junit.runner.Result r = new org.junit.runner.JUnitCore().run(org.junit.runner.Request.method(Class.forName(p[0]), p[1]));
        for (org.junit.runner.notification.Failure f : r.getFailures()) { System.out.println(f); f.getException().printStackTrace(System.out); }
        System.out.println("run " + r.getRunCount() + " failed " + r.getFailureCount());
        System.exit(0);
    }
}
