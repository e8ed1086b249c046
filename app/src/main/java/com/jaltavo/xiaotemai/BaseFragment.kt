/*
 * Gives fragments a lifecycle event stream, dialog calls that go to the host activity, and a cache
 * of child views looked up by id. Each lifecycle callback first runs the superclass method and
 * then emits the matching event on one shared subject. Subscribers can see DESTROY up to three
 * times, from onDestroyView, onDestroy and onDetach. The view cache is built lazily and dropped
 * when the view is destroyed.
 */
package com.jaltavo.xiaotemai

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.jaltavo.xiaotemai.api.BaseNetView
import com.jaltavo.xiaotemai.bean.event.ActivityLifeCircleEvent
import rx.subjects.PublishSubject

open class BaseFragment : Fragment(), BaseNetView{

    /**
     * A PublishSubject only delivers events emitted after subscription, so a subscriber added
     * after onCreate never sees CREATE.
     */
    private val lifecycleSubject: PublishSubject<ActivityLifeCircleEvent> = PublishSubject.create()
    private var viewCache: HashMap<Int, View?>? = null

    override fun lifecycleObservable(): PublishSubject<ActivityLifeCircleEvent> {
        return lifecycleSubject
    }

    /**
     * The host must be a ToolbarActivity; any other host makes this cast throw ClassCastException.
     */
    override fun showDialog(msg:String) {

        (activity as ToolbarActivity).showDialog(msg)
    }

    override fun dismissDialog() {
        (activity as ToolbarActivity).dismissDialog()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(ActivityLifeCircleEvent.CREATE)

    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityLifeCircleEvent.START)

    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(ActivityLifeCircleEvent.RESUME)

    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleSubject.onNext(ActivityLifeCircleEvent.DESTROY)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next findCachedView builds a fresh map, so views from the destroyed view tree are
        // not returned.
        viewCache = null
        lifecycleSubject.onNext(ActivityLifeCircleEvent.DESTROY)

    }

    override fun onDetach() {
        super.onDetach()
        lifecycleSubject.onNext(ActivityLifeCircleEvent.DESTROY)

    }

    /** 在本页的根视图里按 id 找视图，找到的记下来 */
    open fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // A cache miss searches the current root view and stores only non-null results, so an
        // unknown id is searched again on every call; with no root view this returns null.
        return cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }
    }

    /** 视图销毁后清掉记下的视图 */
    open fun clearViewCache() {
        // This empties the map but keeps it, unlike onDestroyView, which drops it.
        viewCache?.clear()
    }
}
