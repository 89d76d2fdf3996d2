package com.allenix.facelib.bean;

/**
 * OCR result of a document photo.
 */
public class FaceDocumentBean {

    public static class DataBean {
    }
}
