/*
 * Collects the server endpoint addresses as string constants in one interface. Each one is a PHP
 * script under the same api_v2 path on one host, so moving the server means editing every entry.
 * Fields in an interface are implicitly public, static and final. The shown code reads them by
 * qualified name, as WebAPI.ServiceAPI in ServiceActivity and WebAPI.UploadPicAPI in UpLoadImage.
 */
package cn.net.zendavex.wayo;

public interface WebAPI
  {

  /**
   * Constant names and script names do not always match, as LeaveAPI points to absent.php, so look
   * up a constant by its script when tracing a server call.
   */
  public final String LoginAPI = "http://api.example/0baby/api_v2/login.php";
  public final String LogoutAPI = "http://api.example/0baby/api_v2/logout.php";
  public final String ModifyInfoAPI = "http://api.example/0baby/api_v2/babyinfo_modify.php";
  public final String NewsAPI = "http://api.example/0baby/api_v2/news.php"; 
  public final String ProfileAPI = "http://api.example/0baby/api_v2/profile.php";
  public final String NotifyAPI = "http://api.example/0baby/api_v2/notify.php";
  public final String InteractAPI = "http://api.example/0baby/api_v2/interact.php";
  
  /**
   * ServiceActivity posts a form field named id here and expects JSON with isSuccess, message and
   * a url value holding per-tile links for audio, video, game, store, other and pic.
   */
  public final String ServiceAPI = "http://api.example/0baby/api_v2/service.php";
  public final String BabyListAPI = "http://api.example/0baby/api_v2/babylist.php";
  public final String BabyInteractAPI = "http://api.example/0baby/api_v2/babylist_interact.php";
  public final String BehaviorAPI = "http://api.example/0baby/api_v2/behavior.php";
  public final String PerformAPI = "http://api.example/0baby/api_v2/perform.php";
  
  public final String IntroAPI = "http://api.example/0baby/api_v2/intro.php";
  
  /**
   * The fetch and upload scripts for pictures are separate entries.
   */
  public final String ShowPicAPI = "http://api.example/0baby/api_v2/pic.php";
  /**
   * UpLoadImage sends multipart fields id, b_no and p_no plus a file part named pic here, and
   * reads isSuccess from the JSON reply.
   */
  public final String UploadPicAPI = "http://api.example/0baby/api_v2/pic_upload.php";
  public final String DrawAPI = "http://api.example/0baby/api_v2/draw.php";
  
  public final String InfoAPI = "http://api.example/0baby/api_v2/babyinfo.php";
  public final String BabyInfoAddAPI = "http://api.example/0baby/api_v2/babyinfo_add.php";
  public final String BabyInfoAddOKAPI = "http://api.example/0baby/api_v2/babyinfo_add_ok.php";
  public final String BabyInfoDelAPI = "http://api.example/0baby/api_v2/babyinfo_del.php";
  
  public final String ContactAPI = "http://api.example/0baby/api_v2/contact.php"; 
  public final String LeaveAPI = "http://api.example/0baby/api_v2/absent.php";
  
  /**
   * Points to receive.php rather than a script named after course upload.
   */
  public final String UploadCourseAPI = "http://api.example/0baby/api_v2/receive.php";
  public final String DeleteCourseAPI = "http://api.example/0baby/api_v2/course_delete.php";
  public final String BabyCourseAPI = "http://api.example/0baby/api_v2/course.php";
  
  public final String KnowTAPI = "http://api.example/0baby/api_v2/know_teacher.php";
  public final String KnowBAPI = "http://api.example/0baby/api_v2/know_baby.php";
  
  /**
   * Three numbered book scripts, each with its own constant.
   */
  public final String Book1API = "http://api.example/0baby/api_v2/book1.php";
  public final String Book2API = "http://api.example/0baby/api_v2/book2.php";
  public final String Book3API = "http://api.example/0baby/api_v2/book3.php";

  public final String ShowEBookAPI = "http://api.example/0baby/api_v2/book.php";
  public final String BabyEBookAPI = "http://api.example/0baby/api_v2/babybooklist.php";
  public final String StoreEBookAPI = "http://api.example/0baby/api_v2/bookcase.php";
  
  public final String BabyClassAPI = "http://api.example/0baby/api_v2/class.php";

  /**
   * Scripts named with _ios and _ok_new sit beside the plain behavior, interact and perform
   * scripts; PerformOSAPI maps to perform_ios.php.
   */
  public final String BehaviorIOSAPI = "http://api.example/0baby/api_v2/behavior_ios.php"; 
  public final String BehaviorOKAPI = "http://api.example/0baby/api_v2/behavior_ok_new.php"; 
  public final String InteractIOSAPI = "http://api.example/0baby/api_v2/interact_ios.php"; 
  public final String PerformOSAPI = "http://api.example/0baby/api_v2/perform_ios.php"; 
  public final String PerformOKAPI = "http://api.example/0baby/api_v2/perform_ok_new.php";
  
  /**
   * These three service picture scripts are separate from pic.php and pic_upload.php above.
   */
  public final String ServicePicAPI = "http://api.example/0baby/api_v2/service_pic.php";
  public final String UploadServicePicAPI = "http://api.example/0baby/api_v2/service_pic_upload.php";
  public final String DelServicePicAPI = "http://api.example/0baby/api_v2/service_pic_del.php";
  }
