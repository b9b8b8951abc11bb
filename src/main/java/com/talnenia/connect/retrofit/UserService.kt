/*
 * Declares the backend's HTTP endpoints for Retrofit; ApiUtils turns the interface into a client
 * whose Call objects the screens enqueue. @Path arguments fill the {…} segments, @Query and
 * @QueryMap add URL parameters, and @Body objects are written as JSON by Gson. Replies become
 * model classes, raw ResponseBody where the body is not parsed, or JsonObject where the caller
 * reads fields by hand.
 */
package com.talnenia.connect.retrofit

import com.google.gson.JsonObject
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.batch.UsersItem
import com.talnenia.connect.admin.model.quiz.QuizItem
import com.talnenia.connect.admin.model.search.ReqStudentDetailByPh
import com.talnenia.connect.admin.model.search.RespStudentDetailByPh
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.data.model.doubts.Subject
import com.talnenia.connect.model.content.ContentItem
import com.talnenia.connect.model.content.ReqFolderWiseContent
import com.talnenia.connect.model.content.RespFolderWiseContent
import com.talnenia.connect.model.liveclasses.ReqVideoDetails
import com.talnenia.connect.model.liveclasses.RespVideoDetails
import com.talnenia.connect.model.qod.ReqStoreDailyActivity
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.model.quiz.ReqFinishQuiz
import com.talnenia.connect.model.quiz.ReqStoreQuizAnswer
import com.talnenia.connect.model.quiz.RespFinishQuiz
import com.talnenia.connect.model.quiz.RespStoreQuizAnswer
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The backend's calls; every call but login takes "Bearer <token>". */
interface UserService {
    @POST("login")
    fun login(@Body body: HashMap<String, Any?>): Call<JsonObject>

    @POST("search/phone/{phone}")
    fun fetchStudentDetailByPh(@Header("Authorization") token: String, @Path("phone") phone: String, @Body body: ReqStudentDetailByPh): Call<List<RespStudentDetailByPh>?>

    @POST("search/name/{name}")
    fun fetchStudentDetailByName(@Header("Authorization") token: String, @Path("name") name: String, @Body body: ReqStudentDetailByPh): Call<List<RespStudentDetailByPh>?>

    @POST("search/roll/{roll}")
    fun fetchStudentDetailByRoll(@Header("Authorization") token: String, @Path("roll") roll: String, @Body body: ReqStudentDetailByPh): Call<List<RespStudentDetailByPh>?>

    @GET("doubts")
    fun fetchDoubts(@Header("Authorization") token: String, @QueryMap params: Map<String, String>, @Query("sort") sort: Int?): Call<List<Doubt>>

    @GET("doubts/{id}")
    fun fetchDoubt(@Header("Authorization") token: String, @Path("id") id: String): Call<Doubt>

    @GET("subjects")
    fun fetchSubjects(@Header("Authorization") token: String): Call<List<Subject>>

    @GET("batches")
    fun fetchBatches(@Header("Authorization") token: String, @Query("orgId") orgId: String): Call<List<BatchesItem>>

    @POST("batches/delete")
    fun deleteBatches(@Header("Authorization") token: String, @Body body: HashMap<String, Any?>): Call<ResponseBody>

    @POST("batches/{id}")
    fun editBatch(@Header("Authorization") token: String, @Path("id") id: String, @Body body: HashMap<String, Any?>): Call<ResponseBody>

    @GET("batches/{id}/users")
    fun fetchBatchUsers(@Header("Authorization") token: String, @Path("id") id: String): Call<List<UsersItem>>

    @POST("batches/{id}/users")
    fun addBatchUser(@Header("Authorization") token: String, @Path("id") id: String, @Body body: HashMap<String, Any?>): Call<ResponseBody>

    @POST("users/{id}")
    fun editUser(@Header("Authorization") token: String, @Path("id") id: String, @Body body: HashMap<String, Any?>): Call<ResponseBody>

    @POST("users/{id}/password")
    fun changePassword(@Header("Authorization") token: String, @Path("id") id: String, @Body body: HashMap<String, Any?>): Call<ResponseBody>

    @GET("quizzes")
    fun fetchQuizzes(@Header("Authorization") token: String, @Query("orgId") orgId: String): Call<List<QuizItem>>

    @POST("quizzes/{id}/delete")
    fun deleteQuiz(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @POST("quizzes/{id}/unpublish/{batchId}")
    fun unpublishQuiz(@Header("Authorization") token: String, @Path("id") id: String, @Path("batchId") batchId: String): Call<ResponseBody>

    @POST("quizzes/{id}/start")
    fun editQuizStart(@Header("Authorization") token: String, @Path("id") id: String, @Body body: HashMap<String, Any?>): Call<ResponseBody>

    @GET("quizzes/{id}/questions")
    fun fetchQuizQuestions(@Header("Authorization") token: String, @Path("id") id: String): Call<List<DataItem>>

    @POST("attempt/start")
    fun startAttempt(@Header("Authorization") token: String, @Body body: HashMap<String, Any?>): Call<JsonObject>

    @POST("attempt/response/submit")
    fun storeQuizAnswer(@Header("Authorization") token: String, @Body body: ReqStoreQuizAnswer): Call<RespStoreQuizAnswer>

    @POST("attempt/finish")
    fun finishQuiz(@Header("Authorization") token: String, @Body body: ReqFinishQuiz): Call<RespFinishQuiz>

    @GET("attempt/{id}/review")
    fun fetchAttemptReview(@Header("Authorization") token: String, @Path("id") id: String): Call<List<QuestionS>>

    @POST("dailyactivity")
    fun storeDailyActivity(@Header("Authorization") token: String, @Body body: ReqStoreDailyActivity): Call<ResponseBody>

    @GET("content/folders")
    fun fetchFolders(@Header("Authorization") token: String, @Query("orgId") orgId: String): Call<List<ContentItem>>

    @GET("content/classes")
    fun fetchClasses(@Header("Authorization") token: String, @Query("orgId") orgId: String): Call<List<ContentItem>>

    @POST("content/folder")
    fun fetchFolderWiseContent(@Header("Authorization") token: String, @Body body: ReqFolderWiseContent): Call<List<RespFolderWiseContent>>

    @POST("content/videos")
    fun fetchVideoDetails(@Header("Authorization") token: String, @Body body: ReqVideoDetails): Call<List<RespVideoDetails>>
}
