/*
 * Accepts a file when its extension, uppercased with the root locale, is in
 * PhotosViewModel.MEDIA_EXTENSIONS; for example, a.jpg becomes JPG and matches.
 */
package app.photos

import java.io.File
import java.io.FileFilter
import java.util.Locale

object MediaFileFilter : FileFilter {
    override fun accept(pathname: File) =
        pathname.extension.toUpperCase(Locale.ROOT) in PhotosViewModel.MEDIA_EXTENSIONS
}
