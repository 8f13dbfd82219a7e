/*
 * Detects math regions in a bitmap with an ONNX Runtime model and turns the model output into
 * rectangles. initOrtSession decrypts the model asset through ModelDecryptor and builds an
 * OrtSession. It stores that session, wrapped in SafeOrtSession, on the application singleton next
 * to the OrtEnvironment. inferenceModel reads that shared state, so initOrtSession must run before
 * it. decideModelUsage enables the feature only when CPU bitness, RAM, core count and timed
 * warm-up and inference runs on a bundled image all pass.
 * loadModelRunInferenceAndReturnBoundingBoxes re-creates the session on every call before running
 * inference.
 */
package com.fenvetra.android.alphapro.mathdetectionmodel

import ai.onnxruntime.OnnxJavaType
import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import ai.onnxruntime.OrtSession.SessionOptions

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.os.Debug
import android.util.Log

import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.FileReader
import java.io.Serializable
import java.nio.ByteBuffer
import java.util.ArrayList

import javax.crypto.spec.SecretKeySpec

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class MathDetectionModelWithPreAndPostProcessingONNX {
    companion object {
        private val application = WolframAlphaProApplication.instance

        /**
         * Turns raw model output into corner-based RectF objects. Each detection is one FloatArray
         * laid out as center x, center y, width, height. A box is kept only if its width and
         * height both fall inside the two crop dimension resources. For example, [100, 50, 40, 20]
         * becomes RectF(80, 40, 120, 60), which is 40 wide and 20 high. The cast throws
         * ClassCastException if the output is not an Array<FloatArray>.
         */
        fun toBoundingBoxes(o: Any): ArrayList<RectF> {
            val result = o as Array<FloatArray>

            val application: WolframAlphaProApplication = this.application
            // The pixel sizes are converted to Float so the range checks below compare directly
            // against the float widths and heights of the rectangles.
            val maxMinCropRectDim =
                application.resources.getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_initial_min_size) * 1.0f
            val defualtMaxCropRectDim =
                application.resources.getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_max_size) * 1.0f

            val boundingBoxes = ArrayList<RectF>()
            for (box in result) {
                var rect: RectF? = null
                // Rows with fewer than four values are skipped instead of failing on an index, and
                // values after the fourth are ignored.
                if (box.size >= 4) {
                    val rectBox = RectF(
                        box[0] - box[2] / 2f, box[1] - box[3] / 2f,
                        box[0] + box[2] / 2f, box[1] + box[3] / 2f
                    )

                    val rectWidth = rectBox.width()
                    val rectHeight = rectBox.height()

                    // Both bounds are inclusive, so a box whose side exactly equals either
                    // resource size is still kept.
                    if (rectWidth in maxMinCropRectDim..defualtMaxCropRectDim) {
                        if (rectHeight in maxMinCropRectDim..defualtMaxCropRectDim) {
                            rect = rectBox
                        }
                    }
                }
                if (rect != null) {
                    boundingBoxes.add(rect)
                }
            }
            return boundingBoxes
        }

        /**
         * runBlocking lets non-suspending callers invoke closeSafe. Nothing happens when no
         * interpreter has been stored yet.
         */
        fun closeOrtSessionSafe() {
            runBlocking {
                application.mathDetectionInterpreter?.closeSafe()
            }
        }


        fun initOrtSession() {
            val application: WolframAlphaProApplication = this.application
            // The environment is stored first because inferenceModel creates its input tensor from
            // application.ortEnvironment.
            application.ortEnvironment = OrtEnvironment.getEnvironment()

            var session: OrtSession? = null
            try {
                // Load AES key
                val keyBytes = ModelDecryptor.loadAesKey()
                // If loadAesKey returned null, SecretKeySpec throws here. The catch below then
                // leaves session null.
                val key = SecretKeySpec(keyBytes, "AES")

                // Decrypt model
                val modelByteArray = ModelDecryptor.decryptModelAsset(application, key)

                // decryptModelAsset returns null on any failure, and in that case no session is
                // created.
                if (modelByteArray != null) {
                    val options = SessionOptions().apply {
                        setOptimizationLevel(SessionOptions.OptLevel.EXTENDED_OPT)
                        val mathDetectionModel = MathDetectionModelWithPreAndPostProcessingONNX.Companion
                        // This compares against the literal strings returned by getCpuBitness. The
                        // extensions library is only registered on 64-bit, and a failure to
                        // register it is ignored so session creation is still attempted.
                        when(mathDetectionModel.getCpuBitness()) {
                            "32-bit" -> { }
                            "64-bit" -> {
                                try {
                                    registerCustomOpLibrary("libonnxruntime_extensions4j_jni.so")
                                } catch (e: Exception) { }
                            }
                        }
                    }
                    session = MathDetectionModelWithPreAndPostProcessingONNX.application.ortEnvironment
                        .createSession(modelByteArray, options)
                }
            } catch (e: Exception) { }

            // The previous interpreter is closed before being replaced, so repeated calls do not
            // leave old sessions open. The new wrapper is stored even when session is null, so
            // every failure path ends with a wrapper around null.
            closeOrtSessionSafe()
            application.mathDetectionInterpreter = SafeOrtSession(session)
        }

        /**
         * Returns "64-bit" if any listed ABI is 64-bit, wherever it appears in the list. Callers
         * compare these exact strings, so renaming them changes behaviour. An empty or null list
         * yields a third string that matches neither caller branch.
         */
        fun getCpuBitness(): String {
            val abis = Build.SUPPORTED_ABIS
            if (abis == null || abis.isEmpty()) {
                return "Could not determine (API Level < 21?)"
            }

            for (abi in abis) {
                if (abi.equals("arm64-v8a", ignoreCase = true)
                    || abi.equals("x86_64", ignoreCase = true)
                    || abi.equals("mips64", ignoreCase = true)
                ) {
                    return "64-bit"
                }
            }

            // If no 64-bit ABI found, assume 32-bit
            return "32-bit"
        }

        /**
         * Returns true only if every check passes, and the checks run from cheapest to most
         * expensive; any failure returns false. alwaysAllowMathModel skips the hardware and timing
         * checks but not the bitness check.
         */
        suspend fun decideModelUsage(): Boolean {
            if (getCpuBitness() != "64-bit")
                return false

            if (application.alwaysAllowMathModel)
                return true

            // Check device hardware capabilities
            try {
                val activityManager =
                    application.getSystemService(Context.ACTIVITY_SERVICE)
                            as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)

                // Integer division truncates, so a device reporting about 3.9 GiB counts as 3 and
                // is rejected.
                val totalMemoryGB: Long = memoryInfo.totalMem / (1024L * 1024L * 1024L)
                val processorCount = Runtime.getRuntime().availableProcessors()

                // Hardware requirements: at least 4 GB of RAM and 4 processor cores
                if (totalMemoryGB < 4 || processorCount < 4) {
                    return false
                }
            } catch (e: Exception) {
                return false
            }

            // Warm-up runs
            val warmupRuns = 4
            val warmupDurationsNano = ArrayList<Long>()
            // Each warm-up run rebuilds the session through initOrtSession. Only runs that finish
            // without an exception are timed, so failed runs drop out of the average instead of
            // counting as slow.
            for (i in 0 until warmupRuns) {
                try {
                    val startNano = System.nanoTime()
                    withTimeout(600L) {
                        initOrtSession()
                    }
                    val endNano = System.nanoTime()
                    warmupDurationsNano.add(endNano - startNano)
                } catch (e: Exception) { }
            }
            try {
                // The list is empty when every run failed.
                if (warmupDurationsNano.isEmpty()) return false
                val warmupAvgNano: Double = warmupDurationsNano.average()
                val warmupAvgMs: Double = warmupAvgNano / 1_000_000.0
                // The threshold is exclusive: runs of 500, 550, 650 and 700 ms average exactly 600
                // and are rejected.
                if (warmupAvgMs >= 600.0) return false
            } catch (e: Exception) {
                return false
            }

            val bitmap: Bitmap
            try {
                // A missing or unreadable profiling asset disables the model.
                bitmap = application.assets.open(
                    "images/image_used_for_mathdetection_model_profiling_1.png"
                ).use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                return false
            }

            // Actual runs
            val profilingRuns = 4
            val profilingDurationsNano = ArrayList<Long>()
            // The profiling runs use the session left by the last successful warm-up. Each run has
            // a 400 ms limit, and the average must stay below 400 ms.
            for (i in 0 until profilingRuns) {
                try {
                    val startNano = System.nanoTime()
                    withTimeout(400L) {
                        inferenceModel(bitmap)
                    }
                    val endNano = System.nanoTime()
                    profilingDurationsNano.add(endNano - startNano)
                } catch (e: Exception) { }
            }
            try {
                if (profilingDurationsNano.isEmpty()) return false
                val averageNano: Double = profilingDurationsNano.average()
                val averageMs: Double = averageNano / 1_000_000.0
                if (averageMs >= 400.0) return false
            } catch (e: Exception) {
                return false
            }

            return true
        }

        suspend fun inferenceModel(bitmap: Bitmap) : Serializable {
            val showInbuildCroppingBbox : Boolean = false
            val runModelOnByteArray : Boolean = false
            // Prepare input tensor
            val byteArrayOutputStream = ByteArrayOutputStream()
            // The whole image is encoded as PNG. The tensor holds the encoded file bytes as a
            // one-dimensional UINT8 tensor of that length under the input name "image", not
            // decoded pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream)
            val imageBytes = byteArrayOutputStream.toByteArray()

            val inputTensor = OnnxTensor.createTensor(application.ortEnvironment, ByteBuffer.wrap(imageBytes), longArrayOf(imageBytes.size.toLong()), OnnxJavaType.UINT8)
            // Run inference
            val results = try {
                // The input tensor is closed in the finally block whether the run succeeds or
                // throws. If no interpreter is stored, results is null.
                application.mathDetectionInterpreter?.runSafe(mapOf("image" to inputTensor))
            } finally {
                inputTensor.close()
            }
            val resultBboxes = try {
                // Only the first output is read. A null result falls back to an empty array, which
                // makes toBoundingBoxes return an empty list. The results are closed after the
                // value has been read.
                results?.get(0)?.getValue() ?: arrayOf<FloatArray>()
            } finally {
                results?.close()
            }
            // While both flags are false, only the final toBoundingBoxes call affects the return
            // value.
            if (showInbuildCroppingBbox) {
                if(runModelOnByteArray) {
                    BitmapFactory.decodeByteArray(resultBboxes as ByteArray, 0,resultBboxes.size)
                } else {
                    val boundingBoxes = toBoundingBoxes(resultBboxes)
                    val mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    val canvas = Canvas(mutableBitmap)
                    val paint = Paint().apply {
                        color = Color.RED
                        style = Paint.Style.STROKE
                        strokeWidth = 4f
                    }

                    // Draw the boxes
                    for (rectF in boundingBoxes) {
                        canvas.drawRect(rectF, paint)
                    }
                }
            }
            // ArrayList is Serializable, which satisfies the declared return type.
            return if (showInbuildCroppingBbox) "" else toBoundingBoxes(resultBboxes)
        }

        /**
         * Every call pays for model decryption and session creation before inference, because
         * initOrtSession runs each time.
         */
        suspend fun loadModelRunInferenceAndReturnBoundingBoxes(bitmap: Bitmap): Serializable {
            val profileTime: Boolean = false

            val runtime = Runtime.getRuntime()
            val beforeJava = 0L
            val beforeNativeHeap = 0L

            initOrtSession()
            val result = MathDetectionModelWithPreAndPostProcessingONNX.inferenceModel(bitmap)

            if (profileTime) {
                val afterNativeHeap = Debug.getNativeHeapAllocatedSize()
                val afterJava = runtime.totalMemory() - runtime.freeMemory()

                Log.d("MemoryUsage", "Model Inferencing Time - Java heap allocated: ${(afterJava - beforeJava) / 1024} KB")
                Log.d("MemoryUsage", "Model Inferencing Time - Native heap increased by: ${(afterNativeHeap - beforeNativeHeap) / (1024 * 1024)} MB")

                try {
                    val smapsFile = BufferedReader(FileReader("/proc/self/smaps"))
                    var line: String?
                    var imgMappedMemoryKB = 0L
                    var imgPrivateMemoryKB = 0L

                    // Numbers from Shared_Dirty and Private_Dirty lines are added together into
                    // the first counter. The second whitespace-separated token of lines containing
                    // [ashmem] goes into the second counter. A token that is not a number adds 0.
                    while (smapsFile.readLine().also { line = it } != null) {
                        if (line!!.contains("Shared_Dirty") || line!!.contains("Private_Dirty")) {
                            val kb = line!!.trim().split(Regex("\\s+"))
                            if (kb.size >= 2)
                                imgMappedMemoryKB += kb[1].toLongOrNull() ?: 0L
                        } else if(line!!.contains("[ashmem]")) {
                            val kb = line!!.trim().split(Regex("\\s+"))
                            if (kb.size >= 2)
                                imgPrivateMemoryKB += kb[1].toLongOrNull() ?: 0L
                        }
                    }
                    smapsFile.close()
                    Log.d("MemoryUsage", "Estimated mmap memory usage: ${imgMappedMemoryKB / 1024} MB")
                    Log.d("MemoryUsage", "Estimated ashmem memory usage: ${imgPrivateMemoryKB / 1024} MB")
                } catch (e: Exception) {
                    Log.e("MemoryUsage", "Error reading smaps: ${e.message}")
                }
            }
            return result
        }
    }
}
