/*
 * Shows the signed-in user's profile (avatar, name, user number) and wires the screen's actions:
 * logout, feedback, settings, two web pages and changing the avatar. Changing the avatar is a
 * chain of steps. A tap checks storage and write permission, and launchCamera stores a new target
 * file in photoFile before showing a dialog. onActivityResult then sends a gallery pick or camera
 * shot to cropping, and the cropped result to uploadAvatar. photoFile is the state shared between
 * launchCamera and the camera branch, so a camera result is only usable after launchCamera has set
 * it. A successful upload writes the new avatar into UserSession and redraws the image view.
 */
package app.flight.calendar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.dialog.DialogUtils
import app.util.IntentHelper
import app.util.Logger
import app.util.TextFormatUtils
import com.alveza.datasdk.model.PictureUpload
import com.alveza.datasdk.rxutils.CallbackListener
import com.alveza.datasdk.rxutils.RxCallback
import com.alveza.datasdk.rxutils.RxHelper
import com.alveza.lxy.R
import com.alveza.lxy.views.CircleImageView
import com.bumptech.glide.request.RequestOptions
import lib.core.base.utils.PhotoFileUtils
import lib.core.base.image.ImageLoader
import app.core.base.helper.UserSession
import java.io.File
import kotlin.jvm.JvmStatic

class MineFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_mine

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult, so the storage
     * permission answer can be told apart from other requests this fragment receives.
     */
    private val requestCode = 0x11

    override fun loadData() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls use requireView, so they must run after super.onViewCreated, once the view
        // exists.
        refreshUserInfo()
        bindListeners()
    }

    /**
     * Fills the header from UserSession and can be called again after the session changes. The
     * isAdded guard keeps requireView and baseActivity from being used while the fragment is
     * detached.
     */
    fun refreshUserInfo() {
        if (!isAdded) return
        if (UserSession.isLoggedIn) {
            // Both branches load into the same view with centerCrop. A stored avatar is first
            // turned into a loadable URL by TextFormatUtils.resolveImageUrl; without one, an empty
            // source is passed.
            if (!isEmptyText(UserSession.avatar)) {
                ImageLoader.getInstance().displayImage(baseActivity, TextFormatUtils.resolveImageUrl(UserSession.avatar),
                    requireView().findViewById(R.id.ivUserAvatar), RequestOptions().centerCrop()
                )
            } else {
                ImageLoader.getInstance().displayImage(baseActivity, "", requireView().findViewById(R.id.ivUserAvatar),
                    RequestOptions().centerCrop()
                )
            }
            requireView().findViewById<TextView>(R.id.tvUserName).apply { text = UserSession.userName
                visibility = View.VISIBLE
            }

            val strUserNo = UserSession.userNo
            // TextUtils.isEmpty treats null and "" alike, so either value hides the number row
            // instead of showing blank text.
            if (TextUtils.isEmpty(strUserNo)) {
                requireView().findViewById<TextView>(R.id.tvUserNo).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvUserNo).apply {
                    text = "" + strUserNo
                    visibility = View.VISIBLE
                }
            }
        } else {
            // When logged out, the avatar is reset with an empty source and both text rows are
            // hidden.
            ImageLoader.getInstance().displayImage(baseActivity, "", requireView().findViewById(R.id.ivUserAvatar),
                RequestOptions().centerCrop())
            requireView().findViewById<TextView>(R.id.tvUserName).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.tvUserNo).visibility = View.GONE
        }
    }

    /**
     * Attaches the click handlers each time the view is created. Each handler looks its views up
     * through requireView, so it relies on the view still existing when it fires.
     */
    private fun bindListeners() {
        requireView().findViewById<TextView>(R.id.btn_exit).setOnClickListener {
            // The session is cleared before the login screen opens, so that screen starts without
            // the old user.
            UserSession.logout()
            IntentHelper.openLogin(hostActivity)
        }

        requireView().findViewById<CheckBox>(R.id.chk_message_bar).setOnCheckedChangeListener { buttonView, isChecked ->  }
        requireView().findViewById<Button>(R.id.btn_send).setOnClickListener {
            val strFeedback = requireView().findViewById<EditText>(R.id.edt_feedback).text.toString()
            var phone = requireView().findViewById<EditText>(R.id.edt_feedback_phone).text.toString()

            // Empty feedback stops with a toast and no request is sent.
            if (TextUtils.isEmpty(strFeedback)) {
                com.hjq.toast.ToastUtils.show("")
                return@setOnClickListener
            }

            // toString never yields null, so phone is always a string; an empty entry is sent as
            // an empty string.
            if (TextUtils.isEmpty(phone)) {
                phone = ""
            }
            // The feedback is trimmed but the phone is sent as typed. On success only the feedback
            // field is cleared and the phone field keeps its value.
            RxHelper.getInstance().enqueue(this, RxHelper.apiService().sendfeedback(strFeedback.trim(), phone),
                object : RxCallback<String>() {
                    override fun onSuccess(baseSimpleModel: String?, entityBody: CallbackListener.EntityBody?) {
                        com.hjq.toast.ToastUtils.show("")
                        requireView().findViewById<EditText>(R.id.edt_feedback).setText("")
                    }

                    override fun onFailure(message: String?, code: Int) {

                    }
                }
            )
        }

        requireView().findViewById<CircleImageView>(R.id.ivUserAvatar).setOnClickListener {
            checkPermissionAndTakePhoto()
        }

        // Each tap on the name toggles the version label. INVISIBLE keeps its layout space, so the
        // header does not shift.
        requireView().findViewById<TextView>(R.id.tvUserName).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_version).apply {
                if (visibility == View.VISIBLE) {
                    visibility = View.INVISIBLE
                } else {
                    visibility = View.VISIBLE
                    text = ""
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_set).setOnClickListener { IntentHelper.openSet(hostActivity) }
        // Both legal pages open in the in-app web view with an empty title.
        requireView().findViewById<TextView>(R.id.tv_privacy_agreement).setOnClickListener {
            val url = "http://service.example/about/2.html"
            IntentHelper.openWebView(hostActivity, "", url)
        }
        requireView().findViewById<TextView>(R.id.tv_user_service).setOnClickListener {
            val url = "http://service.example/about/1.html"
            IntentHelper.openWebView(hostActivity, "", url)
        }
    }

    /**
     * Does nothing unless external storage is mounted. If permission is already granted, it goes
     * straight to launchCamera. Otherwise the fragment's own requestPermissions is used, so the
     * answer arrives in this fragment's onRequestPermissionsResult.
     */
    private fun checkPermissionAndTakePhoto() {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return
        }
        if (ContextCompat.checkSelfPermission(hostActivity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            launchCamera(R.string.install)
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        }
    }

    /**
     * A second storage check through PhotoFileUtils shows a toast when it fails.
     */
    private fun launchCamera(@StringRes type: Int) {
        if (!PhotoFileUtils.isStorageAvailable()) {
            com.hjq.toast.ToastUtils.show(R.string.message_camera_no_sdcard)
            return
        }

        val f = PhotoFileUtils.getNewPhotoFilename()
        // photoFile is set before the dialog opens so the camera result can find the file. If no
        // filename is produced, nothing is shown and photoFile keeps its earlier value.
        if (f != null) {
            photoFile = f
            DialogUtils.showInstallOptions(hostActivity, f, type)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.requestCode) {
            // A cancelled request yields an empty grantResults, which falls through without
            // action; only the first result is checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera(R.string.install)
            }
        }
    }

    /**
     * Target file of the last launchCamera call. It stays null until then, so a camera result that
     * arrives first is ignored.
     */
    private var photoFile: File? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 201: picked from gallery, 200: taken with camera, 207: cropped image
        if (requestCode == 201 && data != null) {
            val contentUri = data.data
            if (contentUri != null) {
                try {
                    var picturePath: String?
                    if (!TextUtils.isEmpty(contentUri.authority)) {
                        val cursor = hostActivity!!.contentResolver.query(
                            contentUri,
                            arrayOf(MediaStore.Images.Media.DATA),
                            null,
                            null,
                            null
                        )
                        if (cursor != null) {
                            try {
                                cursor.moveToFirst()
                                val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                                picturePath = cursor.getString(columnIndex)
                            } finally {
                                cursor.close()
                            }
                        } else {
                            return
                        }
                    } else {
                        picturePath = contentUri.path
                    }
                    Logger.debug("gallery photo is $picturePath")
                    IntentHelper.cropImage(hostActivity, picturePath, 1)
                } catch (e: Exception) {
                    Logger.error(e)
                }

            }
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // The camera branch needs RESULT_OK and a photoFile set by launchCamera.
            photoFile?.run {
                Logger.debug("camera photo is $absolutePath")
                IntentHelper.cropImage(hostActivity, absolutePath, 1)
            }

        } else if (requestCode == 207) {
            // A null or empty crop path is ignored; otherwise that file is uploaded.
            data?.run {
                val imageOriginalPath = getStringExtra("EXTRA_CROP_IMAGE")
                if (!imageOriginalPath.isNullOrEmpty()) {
                    Logger.debug("updatePicture photo is $imageOriginalPath")
                    uploadAvatar(File(imageOriginalPath))
                }
            }

        }
        // super runs after the branches for every request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends the file as a multipart part. On success with a non-empty avatar, the account is read
     * from UserSession, changed and assigned back so the session stores the change. The view is
     * reached through view?, so a destroyed view skips the redraw. On failure the server message
     * is shown as a short toast.
     */
    private fun uploadAvatar(file: File) {
        RxHelper.getInstance().enqueue(this, RxHelper.apiService().postPictureUpload(RxHelper.requestPart(file)),
            object : RxCallback<PictureUpload>() {
                override fun onSuccess(pictureUpload: PictureUpload?, entityBody: CallbackListener.EntityBody?) {
                    Logger.info("updatePicture photo is ${pictureUpload?.avatar}")
                    if (!TextUtils.isEmpty(pictureUpload?.avatar)) {
                        val account = UserSession.account
                        account.avatar = pictureUpload?.avatar
                        UserSession.account = account
                        ImageLoader.getInstance().displayImage(baseActivity, TextFormatUtils.resolveImageUrl(
                            pictureUpload?.avatar), this@MineFragment.view?.findViewById<CircleImageView>(R.id.ivUserAvatar),
                            RequestOptions().centerCrop()
                        )
                    }
                }

                override fun onFailure(message: String?, code: Int) {
                    Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show()
                }
            })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun getInstance(): MineFragment = MineFragment()

    }
}
