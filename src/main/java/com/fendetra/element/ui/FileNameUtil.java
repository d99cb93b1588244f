/*
 * Takes the part of a URL after its last '/', which ImageLoader and the tests use as a local file
 * name.
 */
package com.fendetra.element.ui;

public class FileNameUtil {

    // url 最后一个 '/' 之后的部分
    public static String getFileName(String url) {
        if(url == null) {
            return null;
        }
        // If there is no '/', lastIndexOf gives -1 and the whole string is returned; a trailing
        // '/' gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
