/*
 * Declares the server's HTTP endpoints for Retrofit: each method names a PHP script, sent as POST
 * against the base URL of the Retrofit instance, and returns a Call that does nothing until
 * executed or enqueued. Most arguments travel as URL query parameters; the password calls send
 * secrets as form fields, and image and voice uploads use multipart bodies. Responses arrive
 * either as a raw ResponseBody, from which Config.jsonObject can read one key, or as lists of
 * model objects.
 */
package ir.belsara.dr.assistant.Retrofit;

import ir.belsara.dr.assistant.Models.BakhshKarmandModel;
import ir.belsara.dr.assistant.Models.BimarModel;
import ir.belsara.dr.assistant.Models.BimarestanModel;
import ir.belsara.dr.assistant.Models.ImagesProfileModel;
import ir.belsara.dr.assistant.Models.ListAllChatsModel;
import ir.belsara.dr.assistant.Models.MembersModel;
import ir.belsara.dr.assistant.Models.MessageModel;
import ir.belsara.dr.assistant.Models.UserModel;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit.create builds the implementation at runtime, and a method with an invalid annotation
 * mix fails when it is first used.
 */
public interface IRetrofit {


    /**
     * Both values, free text included, go into the query string, where Retrofit URL-encodes them;
     * a null argument is left out of the URL.
     */
    @POST("qrcode.php")
    Call<ResponseBody> qrcode(
            @Query("codemelli") String codemelli,
            @Query("text") String text
    );

    // passwords go in the form body, never in the address
    @FormUrlEncoded
    @POST("ChangePassword.php")
    Call<ResponseBody> changePassword(
            @Query("codeMelli") String codeMelli,
            @Field("password") String password,
            @Field("oldPassword") String oldPassword
    );

    /**
     * The raw body is read by the caller; with Config.jsonObject a body that is not JSON, or lacks
     * the key, gives the string "false".
     */
    @POST("BimarExist.php")
    Call<ResponseBody> bimarExist(
            @Query("codeMelli") String codeMelli
    );

    @FormUrlEncoded
    @POST("Login.php")
    Call<UserModel> Login(
            @Query("codeMelli") String codeMelli,
            @Field("pass") String pass
    );

    @POST("UpdateToken.php")
    Call<ResponseBody> updateToken(
            @Query("codeMelli") String codeMelli,
            @Query("token") String token
    );

    /**
     * Same shape as changePassword: the code goes in the query, both passwords in the form body.
     */
    @FormUrlEncoded
    @POST("FirstLogin.php")
    Call<ResponseBody> FirstLogin(
            @Query("codeMelli") String codeMelli,
            @Field("password") String password,
            @Field("oldPassword") String oldPassword
    );

    /**
     * Any of the five values passed as null is dropped from the URL rather than sent empty.
     */
    @POST("UpdateKarmand.php")
    Call<ResponseBody> updateKarmand(
            @Query("codeMelli") String codeMelli,
            @Query("fname") String fname,
            @Query("lname") String lname,
            @Query("email") String email,
            @Query("id") String id
    );

    /**
     * The JSON array in the reply converts into Token objects, each holding one token string.
     */
    @POST("SelectToken.php")
    Call<List<Token>> selectToken(
            @Query("id") String id,
            @Query("codeMelli") String codeMelli
    );

    /**
     * A class nested in an interface is implicitly public and static, so Token needs no IRetrofit
     * instance.
     */
    class Token {
        String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    //____________________________________Bimar Api's________________________________________
    @POST("insertBimar.php")
    Call<ResponseBody> insertBimar(
            @Query("bimarestanId") String bimarestanId,
            @Query("bakhshId") String bakhshId,
            @Query("codeMelliBimar") String codeMelliBimar,
            @Query("fname") String fname,
            @Query("lname") String lname,
            @Query("phone") String phone,
            @Query("address") String address,
            @Query("tozihat") String tozihat,
            @Query("takht") String takht,
            @Query("otaghId") String otaghId,
            @Query("codeMelliKarmand") String codeMelliKarmand
    );


    /**
     * Takes the eleven parameters of insertBimar plus a leading id, in the same order after it.
     */
    @POST("UpdateBimar.php")
    Call<ResponseBody> updateBimar(
            @Query("id") String id,
            @Query("bimarestanId") String bimarestanId,
            @Query("bakhshId") String bakhshId,
            @Query("codeMelliBimar") String codeMelliBimar,
            @Query("fname") String fname,
            @Query("lname") String lname,
            @Query("phone") String phone,
            @Query("address") String address,
            @Query("tozihat") String tozihat,
            @Query("takht") String takht,
            @Query("otaghId") String otaghId,
            @Query("codeMelliKarmand") String codeMelliKarmand
    );

    /**
     * Exactly the parameters of insertBimar and no id.
     */
    @POST("UpdateNewBimar.php")
    Call<ResponseBody> updateNewBimar(
            @Query("bimarestanId") String bimarestanId,
            @Query("bakhshId") String bakhshId,
            @Query("codeMelliBimar") String codeMelliBimar,
            @Query("fname") String fname,
            @Query("lname") String lname,
            @Query("phone") String phone,
            @Query("address") String address,
            @Query("tozihat") String tozihat,
            @Query("takht") String takht,
            @Query("otaghId") String otaghId,
            @Query("codeMelliKarmand") String codeMelliKarmand
    );


    @POST("SelectBimar.php")
    Call<List<BimarModel>> selectBimar(
            @Query("codeMelli") String codeMelli
    );


    //_________________________________Chat Api's______________________________
    @POST("InsertChat.php")
    Call<ResponseBody> InsertChat(
            @Query("idGroup") String idGroup,
            @Query("codeMelli") String codeMelli,
            @Query("messageContent") String messageContent,
            @Query("naghshId") String naghshId,
            @Query("idMessageReply") String idMessageReply
    );


    /**
     * The group is named ChatGroup here, idGroup or idgroup elsewhere; Retrofit sends each name
     * exactly as written, so it must match what the script reads.
     */
    @POST("SelectMessages.php")
    Call<List<MessageModel>> SelectMessages(
            @Query("ChatGroup") String ChatGroup,
            @Query("codeMelli") String codeMelli
    );

    /**
     * The int idGroup of each entry must become a String before it is passed to InsertChat,
     * deleteChataccess or tarkhis.
     */
    @POST("SelectAllChats.php")
    Call<List<ListAllChatsModel>> selectAllChats(
            @Query("codeMelli") String codeMelli
    );

    /**
     * This call names the group idChat, where deleteChataccess, with the same two values, uses
     * idGroup.
     */
    @POST("InsertChatAccess.php")
    Call<ResponseBody> insertChatAccess(
            @Query("idChat") String idChat,
            @Query("codeMelli") String codeMelli
    );

    @POST("DeleteChataccess.php")
    Call<ResponseBody> deleteChataccess(
            @Query("idGroup") String idGroup,
            @Query("codeMelli") String codeMelli
    );

    /**
     * Takes the same two query values as deleteChataccess.
     */
    @POST("Tarkhis.php")
    Call<ResponseBody> tarkhis(
            @Query("idGroup") String idGroup,
            @Query("codeMelli") String codeMelli
    );

    /**
     * The query name is all lowercase here.
     */
    @POST("SelectGroupMembers.php")
    Call<List<MembersModel>> selectGroupMembers(
            @Query("idgroup") String idgroup
    );

    @POST("EditMessage.php")
    Call<ResponseBody> editMessage(
            @Query("id") String id,
            @Query("message") String message
    );

    @Multipart
    @POST("EditImage.php")
    Call<ResponseBody> editImage(
            @Query("idMessage") String idMessage,
            @Part MultipartBody.Part image
    );

    @POST("SelectImages.php")
    Call<List<ImagesProfileModel>> selectImages(
            @Query("idChatGroup") String idChatGroup
    );

    /**
     * Only the message id is sent, with no user code.
     */
    @POST("DeleteMessage.php")
    Call<ResponseBody> deleteMessage(
            @Query("id") String id
    );

    /**
     * idMessageType travels as a String here, though MessageModel stores it as an int: type 2 is
     * sent as "2".
     */
    @Multipart
    @POST("InsertVoice.php")
    Call<ResponseBody> InsertVoice(
            @Query("idGroup") String idGroup,
            @Query("codeMelli") String codeMelli,
            @Query("idMessageType") String idMessageType,
            @Part MultipartBody.Part file
    );

    //_________________________________Bimarestan Apis_________________________________________
    @POST("SelectAllBimarestans.php")
    Call<List<BimarestanModel>> SelectAllBimarestans();

    /**
     * Unlike SelectAllBimarestans, this one filters by the given code.
     */
    @POST("SelectUserBimarestans.php")
    Call<List<BimarestanModel>> selectUserBimarestans(
            @Query("codeMelli") String codeMelli
    );

    //_____________________________________Bakhsh Api's___________________________________
    @POST("SelectBakhshForBimar.php")
    Call<List<BakhshKarmandModel>> SelectBakhshForBimar(
            @Query("bimarestanId") String bimarestanId,
            @Query("codeMelli") String codeMelli
    );

    /**
     * bakhshKarmand is one string, so several values would have to be packed into it by the
     * caller.
     */
    @POST("InsertBakhsh.php")
    Call<ResponseBody> InsertBakhsh(
            @Query("codeMelli") String codeMelli,
            @Query("bakhshKarmand") String bakhshKarmand
    );

    @POST("ListAllBakhshForBimarestan.php")
    Call<List<BakhshKarmandModel>> listAllBakhshForBimarestan(
            @Query("bimarestanId") String bimarestanId
    );

    /**
     * The query name bimarestanid is lowercase here and in insertMergeKB, but bimarestanId
     * elsewhere.
     */
    @POST("InsertBimarestanBakhsh.php")
    Call<ResponseBody> insertBimarestanBakhsh(
            @Query("bimarestanid") String bimarestanid,
            @Query("bakhshName") String bakhshName
    );

    @POST("InsertMergeKB.php")
    Call<ResponseBody> insertMergeKB(
            @Query("bimarestanid") String bimarestanid,
            @Query("codeMelli") String codeMelli
    );

    /**
     * Returns the same MembersModel list type as selectGroupMembers, keyed by idBimarestan
     * instead.
     */
    @POST("SelectKarmandanBimarestan.php")
    Call<List<MembersModel>> selectKarmandanBimarestan(
            @Query("idBimarestan") String idBimarestan
    );

    /**
     * Sends the same name and email fields as updateKarmand, but with naghshId where updateKarmand
     * has id.
     */
    @POST("ScanCode.php")
    Call<ResponseBody> scanCode(
            @Query("codeMelli") String codeMelli,
            @Query("fname") String fname,
            @Query("lname") String lname,
            @Query("email") String email,
            @Query("naghshId") String naghshId
    );

}
