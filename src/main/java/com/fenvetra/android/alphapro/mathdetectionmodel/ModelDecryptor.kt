/*
 * Recovers the detection model's bytes from an encrypted asset and parses the AES key that
 * decryption needs. loadAesKey converts the application's stored key string, after
 * WolframAlphaActivity.decodeString, into bytes. decryptModelAsset uses that key to decrypt the
 * asset into memory. Both methods return null instead of throwing.
 */
package com.fenvetra.android.alphapro.mathdetectionmodel

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphapro.WolframAlphaProApplication

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object ModelDecryptor {
    val application: WolframAlphaProApplication = WolframAlphaProApplication.instance

    /**
     * The asset is a 16-byte IV followed by AES-CBC ciphertext with PKCS5 padding, and the whole
     * plaintext is buffered in memory. Any exception, including a wrong key or bad padding, gives
     * null.
     */
    fun decryptModelAsset(context: WolframAlphaProApplication, keySpec: SecretKeySpec): ByteArray? {
        var inputStream: InputStream? = null
        var cipherInputStream: CipherInputStream? = null
        return try {
            inputStream = context.assets.open("mathdetectionmodel_encrypted.bin")
            /******* Read IV from beginning of file *******/
            val ivSize = 16
            val iv = ByteArray(ivSize)
            // A single read must fill all 16 IV bytes; a shorter read returns null.
            if (inputStream.read(iv) != ivSize) return null
            val ivParameterSpec = IvParameterSpec(iv)

            /******* Initialize cipher and stream *******/
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec)
            cipherInputStream = CipherInputStream(inputStream, cipher)

            /******* Read and accumulate decrypted bytes *******/
            val buffer = ByteArray(4096)
            var bytesRead: Int
            val output = ByteArrayOutputStream()
            // The loop ends only when read returns -1, and zero-length reads are skipped.
            while (cipherInputStream.read(buffer).also { bytesRead = it } != -1) {
                if (bytesRead > 0) {
                    output.write(buffer, 0, bytesRead)
                }
            }
            output.toByteArray()
        } catch (e: Exception) {
            null
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip closing
            // the other.
            try {
                cipherInputStream?.close()
            } catch (_: IOException) {
            }
            try {
                inputStream?.close()
            } catch (_: IOException) {
            }
        }
    }

    /** The key is stored as comma-separated byte values; only AES key sizes are accepted. */
    fun loadAesKey(): ByteArray? {
        val aesKeyAsString = WolframAlphaActivity.decodeString(application.mathDetectionModelAesKey)
        return try {
            // Blank tokens are dropped, so "1, 2,,3" parses as three values, which the size check
            // below then rejects.
            val aesKeyAsStringList = aesKeyAsString.split(',').map { it.trim() }.filter { it.isNotEmpty() }
            // toByte accepts only -128 to 127. A token such as "200" throws NumberFormatException,
            // which is caught and returns null.
            val keyBytes = aesKeyAsStringList.map { it.toByte() }
            if (keyBytes.isNotEmpty() && (keyBytes.size == 16 || keyBytes.size == 24 || keyBytes.size == 32)) keyBytes.toByteArray() else null
        } catch (e: Exception) {
            null
        }
    }
}
