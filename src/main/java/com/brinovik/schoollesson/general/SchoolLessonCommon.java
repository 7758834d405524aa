/*
 * Writes a school-lessons sync response into the local databases. addSchoolAndLessons clears every
 * school's current flag, then saves each school and marks it current unless its code is deleted.
 * For each current school it stores lesson mappings, lesson records and per-lesson assignments,
 * then prunes old school lessons from the course. Each assignment expires at the last sync time
 * plus the school's validity period.
 */
package com.brinovik.schoollesson.general;

import android.content.Context;

import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.lessonmodel.Course;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.schoollesson.localstorage.SchoolLessonDatabaseManager;
import com.brinovik.schoollesson.schoollessonmodel.GetSchoolLessonsResponseData;
import com.brinovik.schoollesson.schoollessonmodel.SchoolLesson;

public class SchoolLessonCommon {


    public static void addSchoolAndLessons(GetSchoolLessonsResponseData responseData, Context context){
        LessonDatabaseManager lessonDBManager = new LessonDatabaseManager(context);
        SchoolLessonDatabaseManager schoolLessonDBManager = new SchoolLessonDatabaseManager(context);

        // A null or empty list returns at once, so the current flags are not reset and nothing is
        // pruned.
        if(Common.isNotNullOrEmpty(responseData.getSchoolLessons())){
            schoolLessonDBManager.resetIsCurrColumn();
            for (SchoolLesson schoolLesson : responseData.getSchoolLessons()){

                Common.putDebugLog("*schoolexpiry* Adding school:"+schoolLesson.getSchool().toJson());
                schoolLessonDBManager.addSchoolToDB(schoolLesson.getSchool());
                // A school is processed further only when reading it back from the database finds
                // the stored row.
                if(schoolLessonDBManager.getSchoolFromDB(schoolLesson.getSchool().getSchoolId())!=null){
                    // A deleted school keeps the current flag that the reset cleared, and none of
                    // its lessons are stored.
                    if(schoolLesson.getSchool().getCodeStatus()!=SchoolLessonConstants.SCHOOL_CODE_DELETED){
                        schoolLessonDBManager.updateSchoolIsCurrent(schoolLesson.getSchool().getSchoolId(),true);
                        if(Common.isNotNullOrEmpty(schoolLesson.getLessons())){
                            for (Lesson lesson : schoolLesson.getLessons()){
                                schoolLessonDBManager.addSchoolLessonMappingToDB(schoolLesson.getSchool().getSchoolId(),lesson.getLessonId());
                                lessonDBManager.addLessonMastersToDB(lesson);
                                addSchoolLessonAssignmentToDB(lesson.getLessonId(),schoolLesson.getSchool().getLessonValidityDays(),context);
                            }
                            // The whole SchoolLesson JSON is stored only when the school has at
                            // least one lesson.
                            schoolLessonDBManager.addSchoolLessonToDB(schoolLesson.getSchool().getSchoolId(),schoolLesson.toJson());
                        }
                    }
                }
            }

            schoolLessonDBManager.removeOldSchoolLessonsFromCourseInDB(context);

        }
    }

	private static void addSchoolLessonAssignmentToDB(int lesson_id,int default_validity, Context _context) {
		LessonDatabaseManager lessonDBManager =new LessonDatabaseManager(_context);

		//Courses
		Course course = new Course();
		// Every school lesson goes under course id 0, the same id that
		// updateOrAddSchoolLessonAssignmentInDB stores the assignment under.
		course.setCourseId(0);
		course.setCourseName("School Lesson Course");
		lessonDBManager.addCourseToDB(course);

		updateOrAddSchoolLessonAssignmentInDB(lesson_id,default_validity, _context);

	}


	public static void updateOrAddSchoolLessonAssignmentInDB(int lessonID, int defaultExpiry, Context _context){

		LessonDatabaseManager	lessonDBManager =new LessonDatabaseManager(_context);
		SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(_context);
		
		Lesson lesson = lessonDBManager.getLessonFromDB(lessonID);
		// Assignment status 1 is the active value; the list adapter shows 2 as expired and 3 as
		// revoked.
		lesson.setAssignmentStatus(1);
		lesson.setMaxUsers(1);
		int last_sync = sharedPreferenceHelper.get_SCHOOL_LESSONS_LAST_SYNC_TIME();
		Common.putDebugLog("*schoolexpiry* Elapse - sharedPreferenceHelper.get_SCHOOL_LESSONS_LAST_SYNC_TIME:"+last_sync+"::"+((int) (System.currentTimeMillis() / 1000))+"::"+defaultExpiry);
		// With no stored sync time (0), the expiry counts from the current time.
		if(last_sync==0){
			last_sync= (int) (System.currentTimeMillis() / 1000);
		}
		
		
		  // Validity in days converted to seconds; 30 days when none is given
		  defaultExpiry =  ((defaultExpiry!=0) ? defaultExpiry*60*60*24 : 30*24*60*60);
		  
		   Common.putDebugLog("*schoolexpiry* lesson.getExpiryDate():"+lesson.getExpiryDate()+":VS:"+(last_sync+defaultExpiry));
		
		// Example: last_sync 1,000,000 and 7 validity days give 1,000,000 + 604,800 = 1,604,800; 0
		// days gives 1,000,000 + 2,592,000 = 3,592,000.
		lesson.setExpiryDate(last_sync+defaultExpiry);

		lesson.setCalculatedElapsedTimeAtExpiry(LessonCommon.getCalculatedElapsedTime(new SharedPreferenceHelper(_context), lesson.getExpiryDate()));

		lessonDBManager.addLessonAssignmentToDB(0, lesson, _context);
	}


}
