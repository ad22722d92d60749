/*
 * Stores one Serializable per file in a subdirectory of the app's files directory, with each file
 * laid out as a 32-byte SHA-256 checksum followed by the Java-serialized bytes. saveFile
 * serializes in memory, creates the directory when it is missing and writes the checksum, then the
 * content. loadFile reads the whole file back, recomputes the checksum over the content, the UUID
 * and a constant key, and deserializes only when the two checksums match. Both paths use the
 * directory and UUID fixed at construction, so a file saved under one UUID fails the check when
 * loaded under another.
 */
package com.evdavo.android.core.service.repository;

import android.content.Context;

import com.evdavo.android.core.Constants;
import com.evdavo.android.core.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Keeps serialized objects as files in a directory of the app's files. Each file starts with a
 * SHA-256 checksum over the object's bytes, the UUID and the encryption key, so an edited file is
 * refused.
 */
public class Repository {

    /**
     * Size of a SHA-256 digest in bytes, which is the length of the header that loadFile splits
     * off.
     */
    private static final int CHECKSUM_LENGTH = 32;

    private final File directory;
    private final String uuid;

    public Repository(String directory, String uuid, Context context) {
        this.directory = new File(context.getFilesDir(), directory);
        this.uuid = uuid;
    }

    protected void saveFile(String filename, Serializable data) throws RepositoryException {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(data);
            }
            final byte[] content = bytes.toByteArray();
            // isDirectory is checked first because mkdirs also returns false when the directory
            // already exists.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create " + directory);
            }
            // The checksum goes first, which is the layout loadFile expects.
            try (OutputStream out = new FileOutputStream(new File(directory, filename))) {
                out.write(checksum(content));
                out.write(content);
            }
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /**
     * Returns null when the file does not exist.
     */
    protected <T> T loadFile(String filename, Class<T> type) throws InvalidChecksumException, RepositoryException {
        final File file = new File(directory, filename);
        if (!file.exists()) {
            return null;
        }
        try {
            final byte[] bytes = IOUtil.toByteArray(new FileInputStream(file));
            // Math.min keeps the range valid for a file shorter than the header, so a 10-byte file
            // gives empty content instead of an exception.
            final byte[] content = Arrays.copyOfRange(bytes, Math.min(CHECKSUM_LENGTH, bytes.length), bytes.length);
            // Arrays.copyOf pads a short header with zeros up to 32 bytes, so the comparison
            // always sees two arrays of the same length.
            if (!MessageDigest.isEqual(Arrays.copyOf(bytes, CHECKSUM_LENGTH), checksum(content))) {
                throw new InvalidChecksumException();
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(content))) {
                // type.cast turns a stored object of another class into a ClassCastException,
                // which is rethrown below as a RepositoryException.
                return type.cast(in.readObject());
            }
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new RepositoryException(e);
        }
    }

    private byte[] checksum(byte[] content) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(content);
            // Mixing in the UUID and key makes the header depend on more than the content, so a
            // checksum recomputed from the content alone does not match.
            digest.update(uuid.getBytes(StandardCharsets.UTF_8));
            digest.update(Constants.ENCRYPTION_KEY.getBytes(StandardCharsets.UTF_8));
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
