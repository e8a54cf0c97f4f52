/*
 * Stand-in for the GPU renderer's filter type, which no served package has under this name. A
 * renderer is not rebuilt here: this type carries no effect.
 */
package jp.co.cyberagent.android.gpuimage;

public class c {
}
