/*
 * Shows and edits the signed-in customer's profile on a drawer screen. onCreate binds the form
 * views and requests task 1011; its result, handled in onTaskComplete, fills the form and loads
 * the face image. The top-bar edit button sends task 1012, built from the Customer singleton plus
 * some form fields, and when that task completes the face is uploaded through PotoGetUtil. Tapping
 * the face offers camera or gallery, and onActivityResult chains either result into a crop request
 * whose result replaces the shown face. The task ids passed to doTaskAsync must match the cases in
 * onTaskComplete.
 */
package com.brasanex.byetuo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseDrawerUi;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.model.Customer;
import com.brasanex.byetuo.util.PotoGetUtil;
import com.brasanex.byetuo.utils.RoundedImageView;

import java.io.IOException;
import java.util.HashMap;

public class UiInfo extends BaseDrawerUi {
    /**
     * doCustomerEdit reads age, occupation and weixin back from the form, while email is only
     * filled in from the task 1011 result.
     */
    private EditText age, occupation, weixin, email;
    private RoundedImageView face;
    private TextView userName;
    private RadioButton maleButton, femaleButton;
    private TextView title_right;
    /**
     * Holds the latest bitmap from a camera or crop result, replaced by each new result.
     */
    private Bitmap bm;
    /**
     * Starts at 0 and is set to 1 once a cropped face has been shown.
     */
    private Integer isUploadFace = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_userinfo);
        this.setDrawerLayoutView(R.id.drawer_layout_info, R.id.left_drawer_info);
        this.setTopBarTitle("");
        // These lookups come after setContentView, because findViewById returns null before the
        // layout is set.
        title_right = (TextView) findViewById(R.id.topbar_right_edit_text);
        title_right.setText("保存");
        //初始化用户信息
        face = (RoundedImageView) findViewById(R.id.faceImageView);
        userName = (TextView) findViewById(R.id.nameTextView);
        maleButton = (RadioButton) findViewById(R.id.userinfo_male);
        femaleButton = (RadioButton) findViewById(R.id.userinfo_female);
        age = (EditText) findViewById(R.id.userinfo_age);
        occupation = (EditText) findViewById(R.id.userinfo_occupation);
        weixin = (EditText) findViewById(R.id.userinfo_weixin);
        email = (EditText) findViewById(R.id.userinfo_emaile);
        // Runs only after every view is bound, because the 1011 result is written into these
        // fields in onTaskComplete.
        getCustomerInfo();
        //修改个人信息
        findViewById(R.id.topbar_edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The face upload and the confirmation toast happen only later, when task 1012
                // completes.
                doCustomerEdit();
            }
        });

        //头像获取
        face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UiInfo.this);
                builder.setTitle("请从下列应用程序中选择图片");
                String[] getphoto = {"手机相机", "手机图片"};
                builder.setItems(getphoto, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into getphoto: 0 is the camera and 1 is the gallery,
                        // and each result comes back to onActivityResult under its own request
                        // code.
                        switch (which) {
                            case 0:
                                // With no output Uri given, the capture activity returns a small
                                // thumbnail in the "data" extra, which onActivityResult reads.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, PotoGetUtil.CAMERA_REQUEST_CODE);
                                break;
                            case 1:
                                Intent phoneIntent = new Intent(Intent.ACTION_PICK);
                                phoneIntent.setType("image/*");// 相片类型
                                startActivityForResult(phoneIntent, PotoGetUtil.GALLERY_REQUEST_CODE);
                                break;
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Sends task 1012. Most fields come from the Customer singleton; only sex, age, occupation and
     * the weixin text come from the form.
     */
    private void doCustomerEdit() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        Log.i("BT", Customer.getInstance().getDisplay());
        urlParams.put("name", Customer.getInstance().getName());
        urlParams.put("pass", Customer.getInstance().getPass());
        urlParams.put("face", Customer.getInstance().getFace());
        urlParams.put("age", age.getText().toString());
        // Sex is encoded as 1 when the male button is checked and as 2 otherwise, the same codes
        // onTaskComplete reads for task 1011.
        urlParams.put("sex", String.valueOf(maleButton.isChecked() ? 1 : 2));
        urlParams.put("sign", Customer.getInstance().getSign());
        urlParams.put("occupation", occupation.getText().toString());
        urlParams.put("phone", weixin.getText().toString());
        urlParams.put("display", Customer.getInstance().getDisplay());
        try {
            // The result arrives in onTaskComplete under id 1012; an exception thrown while
            // starting the task is shown as a toast.
            this.doTaskAsync(1012, "/customer/customerEdit", urlParams);
        } catch (Exception e) {
            toast(e.getMessage());
            e.printStackTrace();
        }
    }

    public void getCustomerInfo() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        // Only the id is sent; the reply carries a Customer that onTaskComplete reads under id
        // 1011.
        urlParams.put("customerId", Customer.getInstance().getId());
        this.doTaskAsync(1011, "/customer/customerView", urlParams);
    }


    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1011:
                try {
                    // "Customer" is the key of the result object. A failure anywhere below, such
                    // as a null field, is caught and only printed, which can leave the form partly
                    // filled.
                    Customer customer = (Customer) message.getResult("Customer");
                    // The face is fetched by the singleton's id, not by the returned customer's
                    // id.
                    PotoGetUtil.downloadImage(face, Customer.getInstance().getId());
                    userName.setText("  " + customer.getSign());
                    age.setText("  " + customer.getAge());
                    occupation.setText("  " + customer.getOccupation());
                    email.setText("  " + customer.getEmail());
                    // A phone value of "0" is shown only as a hint, which leaves the field's text
                    // empty; any other value is shown with two leading spaces.
                    if (customer.getPhone().equals("0")) {
                        weixin.setHint("  未设置");
                    } else {
                        weixin.setText("  " + customer.getPhone());
                    }
                    // Sex must parse as an integer. Codes other than 1 or 2 leave both buttons as
                    // they were, and a non-number throws into the catch.
                    int customersex = Integer.parseInt(customer.getSex());
                    switch (customersex) {
                        case 1: {
                            femaleButton.setChecked(false);
                            maleButton.setChecked(true);
                            break;
                        }
                        case 2: {
                            femaleButton.setChecked(true);
                            maleButton.setChecked(false);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1012:
                try {
                    // Runs after the profile edit succeeds; an IOException skips the toast.
                    PotoGetUtil.upLoadByCommonPost(this);
                    toast("个人信息更新完毕");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }


    @Override
    public void onNetworkError(int taskId) {
        super.onNetworkError(taskId);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go to exitBy2Click; super.onKeyDown is not called for any key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exitBy2Click();
        }
        return false;
    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // selectItem receives the position of the clicked drawer row.
            selectItem(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three request codes form a chain: a camera or gallery result is sent on to the crop
        // activity, whose result comes back here under CROP_REQUEST_CODE.
        if (requestCode == PotoGetUtil.CAMERA_REQUEST_CODE) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    bm = extras.getParcelable("data");
                    // saveBitmap writes the camera thumbnail out, and the Uri it returns is what
                    // the crop intent works on.
                    Uri uri = PotoGetUtil.saveBitmap(bm);
                    Log.d("BT", uri.toString());
                    Intent intent = PotoGetUtil.startImageZoom(uri);
                    startActivityForResult(intent, PotoGetUtil.CROP_REQUEST_CODE);
                }
            }
        } else if (requestCode == PotoGetUtil.GALLERY_REQUEST_CODE) {
            if (data != null) {
                Uri uri = data.getData();
                // The gallery Uri is passed through convertUri before it is handed to the crop
                // intent.
                Uri fileUri = PotoGetUtil.convertUri(this, uri);
                Intent intent = PotoGetUtil.startImageZoom(fileUri);
                startActivityForResult(intent, PotoGetUtil.CROP_REQUEST_CODE);
            }
        } else if (requestCode == PotoGetUtil.CROP_REQUEST_CODE) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The cropped bitmap is saved, shown on the face view and marked in
                    // isUploadFace. A cancelled crop with null data keeps the old face.
                    bm = extras.getParcelable("data");
                    PotoGetUtil.saveBitmap(bm);
                    face.setImageBitmap(bm);
                    isUploadFace = 1;
                }
            }
        }
    }

}
