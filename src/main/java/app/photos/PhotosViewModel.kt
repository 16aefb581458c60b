package app.photos

import android.app.Application
import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cyroza.nightcam.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

class PhotosViewModel(application: Application) : AndroidViewModel(application) {

    companion object PhotoFileUtils {
        val MEDIA_EXTENSIONS = arrayOf("JPG", "MP4")

        // File name without everything up to and including the first '_', or null if there is no such prefix
        fun File.stripUnderscore() =
            with(name) {
                // A '_' at index 0 is not a prefix, so "_a.jpg" gives null while "IMG_01.jpg"
                // gives "01.jpg".
                indexOf('_').takeIf { it >= 1 }?.let {
                    removeRange(0..it)
                }
            }

        @JvmStatic
        fun File?.isVideo() =
            this?.extension?.toLowerCase(Locale.ROOT) == "mp4"

        // The file itself when none is there, else the first free one numbered after it, e.g.
        // IMG_20261215_120000_1.jpg for a second shot in that second; stripUnderscore sorts it after.
        fun File.firstFree(): File {
            var file = this
            var n = 1
            while (file.exists()) file = File(parentFile, "${nameWithoutExtension}_${n++}.$extension")
            return file
        }
    }

    /**
     * Uses filesDir when no external media dir exists or the app subfolder could not be created.
     */
    @JvmField
    val photosDir =
        application.externalMediaDirs.firstOrNull()?.let { externalDir ->
            File(externalDir, application.resources.getString(R.string.app_name)).apply {
                mkdirs()
            }.takeIf { it.exists() }
        } ?: application.filesDir

    inner class PhotosObserver :
        FileObserver(
            photosDir.toString(),
            CLOSE_WRITE or MOVED_FROM or MOVED_TO or DELETE or DELETE_SELF or MOVE_SELF
        ) {
        @JvmField
        val viewModel = this@PhotosViewModel

        fun onNewFile(fileName: String?): String? {
            fileName?.let {
                val photoFile = File(photosDir, fileName)
                // FileObserver calls onEvent on its own thread, and LiveData.value may only be set
                // on the main thread.
                mainHandler.post {
                    getPhotoList()?.run {
                        // Repeated events for the same file add no duplicate.
                        if (!contains(photoFile)) {
                            val updated = ArrayList<File>(size + 1).apply {
                                addAll(this@run)
                                add(photoFile)
                            }
                            setPhotoList(
                                when {
                                    updated.size <= 1 -> updated.toList()
                                    else -> updated.sortedWith(FileTimeComparatorFast())
                                }
                            )
                        }
                    } ?: setPhotoList(listOf(photoFile))
                }
            }
            return fileName
        }

        override fun onEvent(event: Int, path: String?) {
            when (event) {
                CLOSE_WRITE, MOVED_TO ->
                    onNewFile(path)

                DELETE, MOVED_FROM ->
                    path?.let {
                        mainHandler.post(RemovePhotoTask(this, path))
                    }

                // The watched directory itself was deleted or moved.
                DELETE_SELF, MOVE_SELF ->
                    mainHandler.post(ClearPhotosTask(this))

            }
        }

        suspend fun loadPhotos(photosDir: File) {
            setPhotoList(withContext(Dispatchers.IO) { ScanPhotosCoroutine(photosDir).call() })
        }

    }

    private val observer = PhotosObserver()
    private val photos: MutableLiveData<List<File>> by lazy {
        MutableLiveData<List<File>>().also {
            // Starts on first read; watching begins only after the scanned list is set, so the
            // scan result cannot overwrite event updates. Dispatched (not immediate), so that a
            // scan finishing at once cannot set the list while this initializer is still running.
            viewModelScope.launch(Dispatchers.Main) {
                observer.loadPhotos(photosDir)
                observer.startWatching()
            }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    val photosData: MutableLiveData<List<File>> get() = photos
    fun getPhotoList() = photos.value
    fun setPhotoList(list: List<File>?) {
        photos.value = list
    }

    override fun onCleared() {
        observer.stopWatching()
    }


}
