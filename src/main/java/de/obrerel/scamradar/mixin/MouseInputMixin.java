/*
 * Cancels mouse button presses while the 1v1 manager reports input as blocked, unless
 * OneVsOneManager.isSystemAction is set. Releases and other actions are never cancelled, so a
 * button held before the block can still be let go.
 */
package de.obrerel.scamradar.mixin;

import de.obrerel.scamradar.features.onevsone.OneVsOneManager;

import net.minecraft.client.MouseHandler;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MouseInputMixin {
    @Inject(method = "onPress(JIII)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void onMousePress(long window, int button, int action, int mods, CallbackInfo ci) {
        if (action == GLFW.GLFW_PRESS && OneVsOneManager.getInstance().isInputBlocked() && !OneVsOneManager.isSystemAction) {
            ci.cancel();
        }
    }
}
