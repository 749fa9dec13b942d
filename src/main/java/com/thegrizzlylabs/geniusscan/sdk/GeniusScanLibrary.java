/*
 * Static Java wrappers around a native image-processing library that is loaded when the class
 * initializes. Each public method checks that the input file exists, and methods that write also
 * check the output's parent folder, throwing IOException before any native call. detectFrame
 * returns four corners as a Quadrangle, and warpImage takes a Quadrangle back and passes its eight
 * coordinates to native code.
 */
package com.thegrizzlylabs.geniusscan.sdk;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class GeniusScanLibrary {

  /**
   * Only the integer code reaches native code: BLACK_WHITE is 1, COLOR 2, NONE 0.
   */
  public enum ImageType {
    BLACK_WHITE(1),
    COLOR(2),
    NONE(0);

    private final int code;

    ImageType(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }
  }

  private static void checkFileExist(String path) throws IOException {
    File file = new File(path);
    if(!file.exists()) {
      throw new IOException("File does not exist : " + path);
    }
  }

  /**
   * A path with no parent, such as "out.jpg", has a null parent, so it is rejected and the message
   * shows the full path.
   */
  private static void checkParentFolderExist(String path) throws IOException{
    File file = new File(path);
    file = file.getParentFile();
    if(file==null || !file.exists() || !file.isDirectory()) {
      throw new IOException("Folder does not exist : " + (file == null ? path : file.getPath()));
    }
  }

  public static Quadrangle detectFrame(String imagePath) throws IOException {
    checkFileExist(imagePath);
    // The native call fills the eight floats as four x,y corner pairs, in the order the Quadrangle
    // constructor expects.
    float[] out = new float[8];
    Log.i("geniusscan::GeniusScanLibrary", "Starting Frame detection");
    GSLDetectFrame(imagePath, out);
    Quadrangle quadrangle = new Quadrangle(out[0], out[1], out[2], out[3], out[4], out[5], out[6], out[7]);
    Log.i("geniusscan::GeniusScanLibrary", quadrangle.toString());
    return quadrangle;
  }
  
  public static int detectImageSharpness(String imagePath) throws IOException {
    checkFileExist(imagePath);
    return GSLDetectImageSharpness(imagePath);
  }

  public static void enhanceImage(String imagePath, String outputPath, ImageType imageType, int angle) throws IOException {
    checkFileExist(imagePath);
    checkParentFolderExist(outputPath);
    GSLEnhanceImage(imagePath, outputPath, imageType.getCode(), angle);
  }

  public static void rotateImage(String imagePath, String outputPath, int rotationAngle) throws IOException {
    checkFileExist(imagePath);
    checkParentFolderExist(outputPath);
    // Always passes false for the native imageIsProcessed flag.
    GSLRotateImage(imagePath, outputPath, rotationAngle, false);
  }

  public static void warpImage(String imagePath, String outputPath, Quadrangle frame) throws IOException {
    checkFileExist(imagePath);
    checkParentFolderExist(outputPath);
    GSLWarpImage(imagePath, outputPath, frame.getPoints());
  }

  private static native void GSLDetectFrame(String path, float[] out);
  private static native int GSLDetectImageSharpness(String path);
  private static native void GSLEnhanceImage(String inputPath, String outputPath, int imageType, int angle);
  private static native void GSLRotateImage(String inputPath, String outputPath, int rotateAngle, boolean imageIsProcessed);

  private static native void GSLWarpImage(String inputPath, String outputPath, float[] frame);

  static {
    // Runs on first use of the class; if the native library cannot be found, class initialization
    // fails with UnsatisfiedLinkError.
    System.loadLibrary("geniusscanlibrary-jni");
  }
}
