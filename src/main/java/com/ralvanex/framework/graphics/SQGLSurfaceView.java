/*
 * Runs a dedicated GL thread behind a SurfaceView and routes every native renderer call through
 * it. UI-thread callbacks (surface lifecycle, touch, keys, resize) become Runnables on
 * m_deferred_calls. queueEvent adds them without waiting, while syncQueueEvent blocks until the GL
 * thread has run them. gl_thread_body drains that queue, then ticks and draws at most about 60
 * times a second while a surface exists, and sleeps until woken while none does. The view also
 * feeds text-input connections from m_initial_input_text and, where the platform allows
 * translucent decor, keeps the system bars hidden. onResume and onPause only gate drawing;
 * onDestroy stops the thread and must be the last call.
 */
package com.ralvanex.framework.graphics;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.LOG;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class SQGLSurfaceView
        extends SurfaceView
        implements
        SurfaceHolder.Callback,
        View.OnSystemUiVisibilityChangeListener
{
    native private static void nativeCreateRenderer();
    native private static void nativeDestroyRenderer();
    native private static void nativeOnSurfaceChanged( int w, int h, boolean large_physical_screen );
    native private static void nativeOnTouchEvent(int action, float x, float y);
    native private static void nativeOnTick();
    native private static void nativeOnDrawFrame();
    native private static boolean nativeIsValid();
    native private static boolean nativeOnKeyDown(int code);

    private static final int GL_ES_VERSION = 2;

    public SQGLSurfaceView(Context context)
    {
        super(context);

        // init event handling
        setFocusable(true);
        // Focus in touch mode lets the view receive key events and soft-keyboard input through
        // onCreateInputConnection.
        setFocusableInTouchMode(true);
        requestFocus();

        setKeepScreenOn(true);

        // install callbacks for surface activities
        getHolder().addCallback(this);

        // android has an option to control whether fullscreen menu should be used always
        {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            {
                String config_enable_translucent_decor = "config_enableTranslucentDecor";
                int resource_id =
                        getResources().
                                getIdentifier(
                                        config_enable_translucent_decor,
                                        "bool",
                                        "android"
                                );
                // getIdentifier returns 0 when the platform has no such resource, which leaves
                // immersive mode off.
                if ( resource_id != 0 )
                {
                    try
                    {
                        m_immersive_mode_available = getResources().getBoolean( resource_id );
                    }
                    catch(Resources.NotFoundException e)
                    {
                    }
                }
            }
        }

        // create thread
        {
            // Panels are hidden and the listener installed once here; onSystemUiVisibilityChange
            // then re-hides them whenever they reappear.
            if ( m_immersive_mode_available )
            {
                hideSystemPanels();
                setOnSystemUiVisibilityChangeListener(this);
            }

            m_gl_thread = new Thread( new Runnable() {
                @Override
                public void run() {
                    gl_thread_body();
                }
            } );
            m_gl_thread.setName("GLThread");
            // The thread starts before any surface exists; with m_gl_alive false it waits until
            // the first queued call arrives.
            m_gl_thread.start();
        }
    }

    Thread m_gl_thread = null;
    /**
     * Cleared only on the GL thread by the call that onDestroy queues, which ends the loop after
     * that batch; queueEvent and syncQueueEvent then drop any new work.
     */
    boolean m_thread_alive = true;
    LinkedList<Runnable> m_deferred_calls = new LinkedList<Runnable>();
    /**
     * nanoTime of the last tick; 0 makes the first pass due at once.
     */
    long m_last_tick_time = 0;

    // Если nanoTime-m_last_tick_time>=TICK_INTERVAL_NSEC, то можно вызывать onTick и onDraw
    static private long BILLION = 1000000000;
    static private long MILLION = 1000000;
    /**
     * 1000000000/60 = 16,666,666 ns, about 60 ticks per second.
     */
    static private long TICK_INTERVAL_NSEC =  BILLION/60;

    EglHelper m_egl_helper = new EglHelper();

    // true, пока GL-контекст и поверхность созданы и можно рисовать
    private volatile boolean m_gl_alive = false;

    ///////////////////////////////////////////////////////////////////////////
    // работа с функциями
    ///////////////////////////////////////////////////////////////////////////

    boolean m_system_ui_visibility_listener_set = false;
    private boolean m_immersive_mode_available = false;
    private boolean m_has_focus = false;
    /**
     * Adds under the queue's monitor, the same object the GL thread waits on, so the thread wakes;
     * calls run in the order queued, a batch per loop pass.
     */
    public void queueEvent( Runnable r )
    {
        if ( ! m_thread_alive )
            return;

        synchronized ( m_deferred_calls )
        {
            m_deferred_calls.add( r );
            try
            {
                m_deferred_calls.notifyAll();
            }
            catch (IllegalMonitorStateException ignored)
            {
            }
        }
    }

    /**
     * Holding obj's lock while queuing, until wait() releases it, means the GL thread's notify
     * cannot run before this thread waits, so the wake-up is not lost. Calling this on the GL
     * thread itself would wait for a call only that thread can run. When the thread is gone it
     * returns at once without running r.
     */
    public void syncQueueEvent( final Runnable r )
    {
        if ( ! m_thread_alive )
            return;

        Object obj = new Object();
        synchronized ( obj )
        {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    r.run();
                    synchronized ( obj )
                    {
                        obj.notify();
                    }
                }
            });

            try
            {
                obj.wait();
            }
            catch ( InterruptedException ignored )
            {
            }
        }
    }

    /**
     * Gives m_resumed a fixed object to lock, so onPause and onResume block until a draw in
     * progress finishes.
     */
    private static class BooleanWrapper
    {
        public volatile boolean is = false;
    };
    private BooleanWrapper m_resumed = new BooleanWrapper();

    public void onResume()
    {
        synchronized (m_resumed)
        {
            m_resumed.is = true;
        }
    }

    public void onPause()
    {
        synchronized (m_resumed)
        {
            m_resumed.is = false;
        }
    }

    // уничтожает GL-контекст и останавливает GL-поток, дожидаясь его завершения
    public void onDestroy()
    {
        LOG.CHECK( m_thread_alive, "Ошибка: m_thread_alive==false" );
        // destroyGL(true) forces teardown of context and display; clearing m_thread_alive in the
        // same call ends the loop after this batch, and join waits for that exit.
        syncQueueEvent( new Runnable() {
            @Override
            public void run() {
                destroyGL(true);
                m_thread_alive=false;
            }
        } );
        try
        {
            m_gl_thread.join();
        }
        catch ( InterruptedException ignored )
        {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only events with action index 0 are forwarded, using the first pointer's coordinates;
        // with index 0 the pointer bits in getAction are zero.
        if ( event.getActionIndex()==0 )
        {
            final int action = event.getAction();
            final float x = event.getX( 0 );
            final float y = event.getY( 0 );
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnTouchEvent( action, x, y );
                }
            });
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // нажатие синхронно обрабатывается нативным кодом в GL-потоке
        if( SQActivity.getInstance()!=null && m_thread_alive ) // а вдруг уже ничего нет
        {
            final int code = keyCode;
            // One-element array so the GL-thread runnable can hand back its result. If the thread
            // stopped meanwhile, syncQueueEvent returns at once and false is returned.
            final boolean[] ret = { false };
            syncQueueEvent( new Runnable() {
                @Override
                public void run() {
                    ret[0] = nativeOnKeyDown( code );
                }
            } );
            return ret[0];
        }
        return super.onKeyDown(keyCode, event);
    }

    ///////////////////////////////////////////////////////////////////////////
    // работа с ES
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void surfaceCreated(final SurfaceHolder holder)
    {
        // Blocks the UI thread until initGL has run on the GL thread.
        syncQueueEvent(new Runnable() {
            @Override
            public void run() {
                initGL(holder);
            }
        });
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder)
    {
        LOG.CHECK(m_thread_alive, "Ошибка: surfaceDestroyed, m_gl_thread_alive == false");

        // Must finish before returning, because the surface is unusable once this callback
        // returns; force=false lets EglHelper keep the context.
        syncQueueEvent( new Runnable() {
            @Override
            public void run() {
                destroyGL(false);
            }
        } );
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height)
    {
        // Not waited for; the resize runs in the GL thread's next batch.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                resizeGL(width, height);
            }
        });
    }

    /**
     * Each pass works out the time left until the next tick and waits on the queue for at most
     * that long, or for as long as needed when there is no surface. Queued calls are moved to a
     * local list so they run outside the lock, then a tick follows if one is due.
     */
    private void gl_thread_body()
    {
        LinkedList<Runnable> calls = new LinkedList<Runnable>();
        while( m_thread_alive )
        {
            long time = System.nanoTime();
            // Example: last tick at 0 and now 10,000,000 ns gives timeTo = 6,666,666 ns, so the
            // wait is 6 ms plus 666,666 ns.
            long timeTo = Math.max(m_last_tick_time+ TICK_INTERVAL_NSEC -time, 0);
            synchronized( m_deferred_calls )
            {
                if ( m_deferred_calls.isEmpty() )
                {
                    if ( m_gl_alive )
                    {
                        if ( timeTo >0 )
                        {
                            try
                            {
                                m_deferred_calls.wait( timeTo/ MILLION, (int)(timeTo % MILLION) );
                            }
                            catch ( InterruptedException ignored )
                            {
                            }
                        }
                    }
                    else
                    {
                        try
                        {
                            // With no surface there is nothing to draw, so the thread sleeps until
                            // queueEvent notifies.
                            m_deferred_calls.wait();
                        }
                        catch( InterruptedException ignored )
                        {
                        }
                    }
                }
                calls.addAll(m_deferred_calls);
                m_deferred_calls.clear();
            }
            // Runs outside the monitor so UI-thread queueEvent calls, including those from
            // syncQueueEvent, are never held up by running work.
            for (Runnable call: calls)
            {
                call.run();
            }
            calls.clear();

            if ( m_gl_alive )
            {
                long time2 = System.nanoTime();
                // Checked again because the wait may end early on a notify; a wake-up only for
                // queued calls does not tick.
                if (time2-m_last_tick_time >= TICK_INTERVAL_NSEC)
                {
                    m_last_tick_time = time2;
                    nativeOnTick();
                    // nativeOnTick runs even while paused; drawing and the swap happen only while
                    // resumed and while nativeIsValid returns false.
                    synchronized ( m_resumed )
                    {
                        if ( m_resumed.is )
                        {
                            if ( ! nativeIsValid() )
                            {
                                nativeOnDrawFrame();
                                if ( ! m_egl_helper.swapbuffers() )
                                    destroyGL(true);
                            }
                        }
                    }
                }
            }
        }
    }

    private void initGL(SurfaceHolder holder)
    {
        // Returns without setting m_gl_alive, so the loop keeps sleeping until a later
        // surfaceCreated.
        if ( ! holder.getSurface().isValid() )
        {
            LOG.ERROR("Ошибка: поверхность невалидна! Не создаём рендерер.");
            return;
        }

        // The renderer is created only when EglHelper made a new context; with a kept context the
        // existing renderer carries on.
        if ( m_egl_helper.create(holder) )
            nativeCreateRenderer();

        m_gl_alive = true;
    }

    private void destroyGL( boolean force )
    {
        // Cleared first so the loop stops ticking and drawing even when the renderer survives.
        m_gl_alive = false;
        if ( m_egl_helper.destroy(force) )
            nativeDestroyRenderer();
    }

    private void resizeGL(int w, int h)
    {
        SQActivity activity = SQActivity.getInstance();
        // Large screen means the screenLayout size bits are LARGE or above; with no activity
        // instance false is passed.
        nativeOnSurfaceChanged(
                w,
                h,
                activity != null
                        && (activity.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK)
                        >= Configuration.SCREENLAYOUT_SIZE_LARGE
        );
    }

    ///////////////////////////////////////////////////////////////////////////
    // ввод текста
    ///////////////////////////////////////////////////////////////////////////
    private String m_initial_input_text = "";
    /**
     * Weak references let connections that the input method drops be collected; cleared entries
     * are skipped but stay in the list.
     */
    private ArrayList<WeakReference<SQInputConnection>> m_input_connections =
            new ArrayList<WeakReference<SQInputConnection>>();

    public void setInitialInputText( String text )
    {
        // Also pushed into every live connection so an open keyboard shows the new text.
        m_initial_input_text = text;
        for ( WeakReference<SQInputConnection> r : m_input_connections )
        {
            SQInputConnection c = r.get();
            if ( c != null )
                c.setText( m_initial_input_text );
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        // No full-screen extract editor, and the action key is Done.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE;
        SQInputConnection c = new SQInputConnection( this );
        c.setText( m_initial_input_text );
        m_input_connections.add( new WeakReference<SQInputConnection>(c) );
        return c;
    }

    ///////////////////////////////////////////////////////////////////////////
    // работа с системными менюшками на Android 4.4
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void setOnSystemUiVisibilityChangeListener(View.OnSystemUiVisibilityChangeListener l)
    {
        // Only the first call reaches super, so the listener set in the constructor cannot be
        // replaced.
        if ( m_system_ui_visibility_listener_set )
        {
            LOG.ERROR("Попытка повторной инициализации обработчика OnSystemUiVisibilityChangeListener !");
        }
        else
        {
            m_system_ui_visibility_listener_set = true;
            super.setOnSystemUiVisibilityChangeListener(l);
        }
    }

    private Runnable m_hide_system_panels_runnable =
        new Runnable() {
            @Override
            public void run() {
                // Skips hiding if the window lost focus meanwhile; onWindowFocusChanged hides the
                // panels again when focus returns.
                if ( m_has_focus )
                    hideSystemPanels();
            }
        };

    @Override
    public void onSystemUiVisibilityChange(int visibility)
    {
        removeCallbacks(m_hide_system_panels_runnable);
        // Example: bars revealed by a swipe clear both flags, so a hide is scheduled 2000 ms
        // later; removing first keeps only one pending.
        if ( (visibility & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION))==0 )
            postDelayed(m_hide_system_panels_runnable, 2000);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void hideSystemPanels()
    {
        if ( ! m_immersive_mode_available )
            return;

        int value = 0;
        // Sticky immersive lets the user swipe the bars in for a while; the LAYOUT flags lay
        // content out as if the bars were hidden, so the view size stays the same.
        value |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        value |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        value |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        value |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        value |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        value |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        setSystemUiVisibility( value );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        m_has_focus = hasFocus;
        if ( m_has_focus )
            hideSystemPanels();
    }
}
