/*
 * Owns one EGL display, config, context and window surface, and brings them up and down in stages
 * so a GL ES 2 context can outlive its window surface. create builds only what is still missing,
 * in order: display and config, then context, then surface. It then makes them current on the
 * calling thread and reports whether a new context was made. swapbuffers presents a frame and
 * reports a lost context. destroy always drops the surface, but keeps context and display unless
 * forced or keeping is unsupported or switched off. Because eglMakeCurrent binds to the calling
 * thread, all calls belong on one thread.
 */
package com.ralvanex.framework.graphics;

import android.os.Build;
import android.view.SurfaceHolder;

import com.ralvanex.framework.utils.LOG;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class EglHelper
{
    private EGL10 m_egl = null;
    /**
     * Sentinels such as EGL_NO_DISPLAY mark each stage as absent; create and destroy test these
     * instead of separate flags, so each field must go back to its sentinel when its object is
     * destroyed.
     */
    private EGLDisplay m_egl_display = EGL10.EGL_NO_DISPLAY;
    private EGLSurface m_egl_surface= EGL10.EGL_NO_SURFACE;
    private EGLContext m_egl_context = EGL10.EGL_NO_CONTEXT;
    private EGLConfig m_egl_config = null;

    /**
     * Attribute key sent to eglCreateContext with the value 2 to request a GL ES 2 context.
     */
    final private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Value for EGL_RENDERABLE_TYPE in the config query, so only configs that can render GL ES 2
     * match.
     */
    final private int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Each stage is skipped when its field is already set. After destroy(false) with the context
     * kept, only the surface is rebuilt and the result is false. After a first call or a full
     * destroy, everything is rebuilt and the result is true.
     */
    public boolean create(SurfaceHolder holder)
    {
        if ( m_egl == null )
        {
            m_egl = (EGL10)EGLContext.getEGL();
            LOG.CHECK( m_egl != null, "Ошибка вызова EGLContext.getEGL()" );
        }

        if ( m_egl_display == EGL10.EGL_NO_DISPLAY )
        {
            // init EGL
            m_egl_display = m_egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (m_egl_display == EGL10.EGL_NO_DISPLAY)
                LOG.FATAL( "Ошибка вызова eglGetDisplay(): " + m_egl.eglGetError() );
            int[] version = new int[2];
            // On success version[0] holds the major and version[1] the minor EGL version.
            if(!m_egl.eglInitialize(m_egl_display, version))
                LOG.FATAL( "Ошибка вызова eglInitialize" + m_egl.eglGetError() );
            LOG.INFO( "Версия EGL: " + version[0] + "." + version[1] );

            // specify EGL config
            EGLConfig[] configs = new EGLConfig[1];
            int[] num_configs = new int[1];
            int[] config_attrs = {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE };
            // Asks for at most one config with 8-bit RGBA that is window-capable and ES 2
            // renderable; only the first match is kept.
            m_egl.eglChooseConfig(m_egl_display, config_attrs, configs, 1, num_configs);
            m_egl_config = configs[0];
        }

        // Captured before creation so the caller, and the capability check below, can tell a fresh
        // context from one kept across a surface loss.
        boolean egl_context_recreated = (m_egl_context == EGL10.EGL_NO_CONTEXT);
        if ( egl_context_recreated )
        {
            // create egl context
            int[] context_attrs = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            m_egl_context = m_egl.eglCreateContext(m_egl_display, m_egl_config, EGL10.EGL_NO_CONTEXT, context_attrs);
            if (m_egl_context == EGL10.EGL_NO_CONTEXT)
                LOG.FATAL( "Ошибка вызова eglCreateContext(): " + m_egl.eglGetError() );
        }

        if ( m_egl_surface == EGL10.EGL_NO_SURFACE )
        {
            // create egl surface
            m_egl_surface = m_egl.eglCreateWindowSurface(m_egl_display, m_egl_config, holder, null);
            LOG.CHECK( m_egl_surface != EGL10.EGL_NO_SURFACE, "EGL.eglCreateWindowSurface() failed");
        }

        // Needs both context and surface to exist; binds them to this thread so later GL and
        // native renderer calls go to this context.
        if(!m_egl.eglMakeCurrent(m_egl_display, m_egl_surface, m_egl_surface, m_egl_context))
            LOG.FATAL( "Ошибка вызова eglMakeCurrent(): " + m_egl.eglGetError() );

        final String kADRENO = "Adreno";

        // query some capabilities
        GL10 gl = (GL10)m_egl_context.getGL();
        LOG.CHECK(gl != null, "Ошибка вызова EGLContext.getGL()");
        if ( egl_context_recreated )
        {
            // Worked out only for a fresh context. Keeping the context is allowed from HONEYCOMB
            // on, but a renderer whose name starts with kADRENO also needs JELLY_BEAN or later.
            // When false, destroy always drops the context.
            m_keep_context_on_minimize_supported =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                            && (
                             !gl.glGetString(GL10.GL_RENDERER).startsWith( kADRENO )
                          || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        );
            LOG.INFO( "Поддержка сворачивания без разрушения OpenGL контекста: " + String.valueOf(m_keep_context_on_minimize_supported) );
        }

        return egl_context_recreated;
    }

    /**
     * Static switch shared by all helpers; destroy keeps the context only when this and the
     * supported flag are both true and force is false.
     */
    public static boolean m_keep_context_on_minimize = true;
    private boolean m_keep_context_on_minimize_supported = false;

    public boolean swapbuffers()
    {
        // выводим кадр
        m_egl.eglSwapBuffers(m_egl_display, m_egl_surface);

        // Only EGL_CONTEXT_LOST counts as failure; any other error after the swap still reports
        // the context as alive.
        boolean context_alive = m_egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
        LOG.WARN_IF( !context_alive, "EGL11.EGL_CONTEXT_LOST" );

        return context_alive;
    }

    /**
     * Returns false when nothing was initialised or when the context is kept; true means context
     * and display are gone and the caller must drop its renderer.
     */
    public boolean destroy(boolean force)
    {
        if ( m_egl_display == EGL10.EGL_NO_DISPLAY )
            return false;

        // отвязываем контекст и поверхность от текущего потока перед их уничтожением
        m_egl.eglMakeCurrent(m_egl_display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

        if ( m_egl_surface != EGL10.EGL_NO_SURFACE )
        {
            m_egl.eglDestroySurface(m_egl_display, m_egl_surface);
            m_egl_surface = EGL10.EGL_NO_SURFACE;
        }

        // Partial teardown: with the surface gone but context and display kept, the next create
        // only needs a new window surface.
        if (   ! force
            && m_keep_context_on_minimize_supported
            && m_keep_context_on_minimize
        )
            return false;

        if ( m_egl_context != EGL10.EGL_NO_CONTEXT )
        {
            m_egl.eglDestroyContext(m_egl_display, m_egl_context);
            m_egl_context = EGL10.EGL_NO_CONTEXT;
        }
        m_egl.eglTerminate(m_egl_display);
        // Resetting the display makes the next create re-run initialisation and config selection.
        m_egl_display = EGL10.EGL_NO_DISPLAY;
        return true;
    }
}
