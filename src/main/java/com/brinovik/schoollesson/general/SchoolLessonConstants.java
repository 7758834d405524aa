/*
 * School code status values that are compared with a school's code status, plus the error texts
 * for expired and deleted codes.
 */
package com.brinovik.schoollesson.general;

public class SchoolLessonConstants {

    public static final int SCHOOL_CODE_VALID = 1;
    public static final int SCHOOL_CODE_EXPIRED = 2;
    public static final int SCHOOL_CODE_DELETED = 3;

    public static final String ERRORMSG_SCHOOLCODE_EXPIRED ="SchoolCode expired.";
    public static final String ERRORMSG_SCHOOLCODE_DELETED ="SchoolCode does not exist.";


}
