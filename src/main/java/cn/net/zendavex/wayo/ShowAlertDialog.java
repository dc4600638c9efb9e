/*
 * Wraps a Context to show two kinds of dialog. The first is a cancelable spinner that callers open
 * with setLoadingDialog and later close through the same instance with closeLoadingDialog. The
 * second is a one-button message dialog that showCustomMessage builds fresh each time and that
 * dismisses itself from its button.
 */
package cn.net.zendavex.wayo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ShowAlertDialog {

  // =============================================
  // 開啟訊息方塊class
  // =============================================
  private Context      context;
  /**
   * Null until setLoadingDialog runs; calling it again replaces the reference, so only the latest
   * spinner can be closed through this object.
   */
  private ProgressDialog lProgressDialog;
  private AlertDialog.Builder lDialog;

  /**
   * 建構式(使用此Util時，需設定Context)
   * @param ctx : 要呼叫此Util的Activity
   */

  public ShowAlertDialog(Context ctx) {
    this.context = ctx;
  }

  /**
   * 等待Loading訊息方塊設定
   * @param pTitle : MessageBox 標題
   * @param pMsg   : MessageBox 訊息
   */
  public void setLoadingDialog(String pTitle, String pMsg) {

    lProgressDialog = new ProgressDialog(this.context);
    lProgressDialog.setTitle(pTitle);
    lProgressDialog.setMessage(pMsg);
    // Cancelling with back only dismisses the spinner; any task the caller started keeps running.
    lProgressDialog.setCancelable(true);
    lProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    lProgressDialog.show();

  }

  /**
   * 關閉等待訊息方塊
   */
  public void closeLoadingDialog() {
    // Does nothing if setLoadingDialog was never called on this instance.
    if (lProgressDialog != null) {
      lProgressDialog.dismiss();
    }
  }

  /**
   * 自定義MessageBox訊息方塊
   * @param pTitle : MessageBox 標題
   * @param pMsg   : MessageBox 訊息
   */
  public void showCustomMessage(String pTitle, String pMsg) {

    // A new builder is made on each call, so repeated calls stack separate dialogs.
    lDialog = new AlertDialog.Builder(this.context);

    lDialog.setTitle(pTitle);
    lDialog.setMessage(pMsg);
    lDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
         dialog.dismiss();
      }
    });
    lDialog.show();
  }

  /**
   * 關閉訊息方塊
   */
  public void closeMessage() {

  }

}
