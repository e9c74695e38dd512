/*
 * Reads a text asset line by line into one string, ending every line with "\n". Any failure, such
 * as a missing asset, is printed and whatever was read so far is returned; if nothing was read,
 * that is an empty string.
 */
package com.galratro.h5shellsdk.web;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtil {
    public static String readFile(Context c, String fileName) {
        String res = "";
        try {
            InputStream in = c.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Bytes are decoded with the platform default charset, because the
                // InputStreamReader gets no charset.
                res += line + "\n";
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
