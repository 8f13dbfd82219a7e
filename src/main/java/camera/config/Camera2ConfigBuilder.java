/*
 * Builder that holds a camera config plus a mode fixed by the constructor, and hands the config
 * out in wrapped forms. The config-taking constructor prepares it for stream sharing: it rejects
 * any other target class, passes the STREAM_SHARING capture type and the SharedStreamUseCase class
 * to config.t, and adds a UUID-suffixed target name when none is found. The int constructor starts
 * from t1_2.k(), and mode 3 repeats the same target-class check and naming for
 * androidx.camera.core.b_2.
 */
package camera.config;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.core.impl.Config.OptionPriority;
import androidx.camera.core.impl.UseCaseConfigFactory.CaptureType;
import androidx.camera.core.impl.h;
import androidx.camera.core.impl.s1_2;
import androidx.camera.core.impl.t1_2;
import androidx.camera.core.impl.v0_2;
import androidx.camera.core.impl.x2_2;
import androidx.camera.core.impl.y2_2;
import androidx.camera.core.impl.z1_2;

import builder.MutableConfigHolder;

import core.TypedHolder;

import java.util.UUID;

import sharing.SharedStreamConfig;
import sharing.SharedStreamUseCase;

import target.TargetOptions;

public final class Camera2ConfigBuilder
        implements MutableConfigHolder, x2_2 {
    public final t1_2 config;
    public final int mode;

    // Builder for the stream sharing use case
    public Camera2ConfigBuilder(t1_2 config){
        this.mode = 1;
        this.config = config;
        // A null result passes the check, and so does SharedStreamUseCase itself; any other class
        // throws IllegalArgumentException.
        Class targetClass = (Class) this.config.h(TargetOptions.TARGET_CLASS, null);
        if(targetClass != null && !targetClass.equals(SharedStreamUseCase.class)) {
            throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + targetClass);
        }
        CaptureType captureType = CaptureType.STREAM_SHARING;
        this.config.t(y2_2.G, captureType);
        this.config.t(TargetOptions.TARGET_CLASS, SharedStreamUseCase.class);
        if(this.config.h(TargetOptions.TARGET_NAME, null) == null) {
            // The name has the form "sharing.SharedStreamUseCase-" followed by a random UUID,
            // which keeps generated names distinct; an existing name is left alone.
            this.config.t(TargetOptions.TARGET_NAME, SharedStreamUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
        }
    }

    /**
     * Modes other than 2 and 3 take the default branch, which does the same as mode 2.
     */
    public Camera2ConfigBuilder(int type) {
        this.mode = type;
        switch(type){
            case 2:
                this.config = t1_2.k();
                return;
            case 3:
                this.config = t1_2.k();
                Class targetClass = (Class) this.config.h(TargetOptions.TARGET_CLASS, null);
                if(targetClass != null && !targetClass.equals(androidx.camera.core.b_2.class)) {
                    throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + targetClass);
                }
                this.config.t(TargetOptions.TARGET_CLASS, androidx.camera.core.b_2.class);
                if(this.config.h(TargetOptions.TARGET_NAME, null) == null) {
                    this.config.t(TargetOptions.TARGET_NAME, androidx.camera.core.b_2.class.getCanonicalName() + "-" + UUID.randomUUID());
                }
                return;
            default:
                this.config = t1_2.k();
                return;
        }

    }

    public static Camera2ConfigBuilder create(final v0_2 owner) {
        // A mode-2 builder is created, and owner.c receives a d_2 built from the builder, 17 and
        // owner; the builder is returned at once.
        final Camera2ConfigBuilder camera2ConfigBuilder = new Camera2ConfigBuilder(2);
        owner.c(new androidx.fragment.app.d_2(camera2ConfigBuilder, 17, owner));
        return camera2ConfigBuilder;
    }

    @Override
    public s1_2 getConfig() {
        // Only mode 1 returns the config; every other mode throws NullPointerException through
        // throw null, so call this only on builders made from an existing config.
        switch(this.mode){
            case 0:
                throw null;
            case 1:
                return this.config;
            default:
                throw null;
        }
    }

    @Override
    public y2_2 b() {
        return new SharedStreamConfig(z1_2.j(this.config));
    }

    public TypedHolder toCameraParams() {
        // Same z1_2.j(config) as b(), wrapped in a TypedHolder tagged 25.
        return new TypedHolder(25, z1_2.j(this.config));
    }

    public void setCaptureOption(CaptureRequest.Key key, Object value) {
        // The Camera2 key is converted by CaptureOptions.createOption, then passed to config.r
        // with REQUIRED priority and the value.
        h androidxKey = CaptureOptions.createOption(key);
        this.config.r(androidxKey, OptionPriority.REQUIRED, value);
    }
}
