package com.brinovik.lesson.general;

import com.brinovik.lesson.lessonmodel.GetLessonResponse;
import com.brinovik.lesson.lessonmodel.GetLessonResponseAPIResponse;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Callbacks of a lesson download: the getLesson / getMyResponse replies (from LessonDownloader),
 * the byte progress (from ProgressDownloader, on its worker thread) and the end of an unzip (from
 * Decompress). downloadStatus is the pack kind handed to ProgressDownloader: 1 response pack,
 * 2 lesson pack, 3 lesson pack with responses to follow, 4 version update.
 */
public interface DownloadProgressListener {

    void getLessonPackSuccess(Call<GetLessonResponse> call, Response<GetLessonResponse> response);

    void getLessonPackFailure(Call<GetLessonResponse> call, Throwable t);

    /** callCount counts the getMyResponse attempts; internal errors are retried. */
    void getLessonResponseSuccess(Call<GetLessonResponseAPIResponse> call,
                                  Response<GetLessonResponseAPIResponse> response, int callCount);

    void getLessonResponseFailure(Call<GetLessonResponseAPIResponse> call, Throwable t);

    void update(long contentLength, long bytesRead, boolean done, File file, int downloadStatus);

    /** file is the zip that was unpacked. */
    void decompressCompleted(int downloadStatus, File file);

    /** errorCode 1001 = no space left on the device. */
    void downloadCancelledOrInterrupted(int errorCode, String message);
}
