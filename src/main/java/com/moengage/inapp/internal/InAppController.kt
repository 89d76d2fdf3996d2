/*
 * Schedules in-app display for one SDK instance. Every public request goes through submit, which
 * queues the request until the first meta sync succeeds and then runs it on a single worker
 * thread. A request picks the highest-priority eligible campaign from the repository, fetches its
 * payload, builds the view on the worker and attaches it to the resumed activity's content view.
 * campaignsOnScreen and generalInAppOnScreen, guarded by lock, keep a campaign from being shown
 * twice and allow one general in-app at a time. Self-handled campaigns are not drawn but are
 * handed to the app's listener on the main thread.
 */
package com.moengage.inapp.internal

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.inapp.view.HtmlInAppViewEngine
import app.inapp.view.HtmlNudgeViewEngine
import app.inapp.view.NativeViewEngine
import enums.SyncType
import inapp.model.CampaignMeta
import inapp.model.CampaignPayload
import inapp.model.HtmlPayload
import inapp.model.NativePayload
import inapp.model.NudgePayload
import inapp.model.SelfHandledCampaignPayload
import inapp.model.ViewBuildContext
import inapp.model.ViewCreationMeta
import inapp.model.enums.InAppPosition
import inapp.sync.InAppDisplayHelper
import inapp.sync.InAppErrorReporter
import inapp.sync.InAppUtils
import inapp.sync.SdkComponentCache
import listeners.SelfHandledInAppsListener
import listeners.SelfHandledListener
import model.Dimensions
import model.SdkInstance
import repository.Repository
import selfhandled.CampaignData
import selfhandled.SelfHandledCampaigns
import selfhandled.SelfHandledPayload
import utils.SdkCoreUtils
import utils.currentMillis
import utils.getDeviceIdentifierQuery
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

/**
 * Chooses and shows the in-apps of one instance. Network and disk work runs on the controller's
 * worker thread, views are attached on the UI thread. Requests made before the first successful
 * meta sync wait for it.
 */
internal class InAppController(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.8.0_InAppController"

    /**
     * Having one worker means requests run one after another in submission order. The check in
     * showGeneralInApp and the recording in display therefore never interleave with another
     * request.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Guards syncRequested, metaSynced, pendingRequests, campaignsOnScreen and
     * generalInAppOnScreen, which callers, the worker and the UI thread all touch.
     */
    private val lock = Any()

    /**
     * The whole set is replaced on each change, so readers get a consistent set without locking.
     */
    @Volatile
    private var contexts: Set<String> = emptySet()

    /**
     * While this is true, HTML and HTML nudge campaigns produce no view, but native campaigns
     * still display.
     */
    @Volatile
    private var webViewError = false

    @Volatile
    var appContext: Context? = null
        private set

    /**
     * Becomes true as soon as any sync is started, whether or not it succeeds.
     */
    private var syncRequested = false

    /**
     * Becomes true only after a successful sync and never goes back to false.
     */
    private var metaSynced = false

    /**
     * Requests that arrived before the first successful sync, run in arrival order by
     * onMetaSyncSuccess.
     */
    private val pendingRequests = mutableListOf<() -> Unit>()

    /** Campaign ids on screen with their activity; at most one of them is a general (non-nudge) in-app. */
    private val campaignsOnScreen = mutableMapOf<String, WeakReference<Activity>>()

    private var generalInAppOnScreen: String? = null

    fun getContexts(): Set<String> = contexts

    fun setContexts(contexts: Set<String>) {
        sdkInstance.logger.log { "$tag setContexts() : $contexts" }
        // toSet keeps a copy, so later changes to the caller's set do not affect the campaign
        // filtering.
        this.contexts = contexts.toSet()
    }

    fun setWebViewError(error: Boolean) {
        webViewError = error
    }

    fun getTestCampaignId(): String? =
        appContext?.let { SdkComponentCache.getRepository(it, sdkInstance).getTestCampaignId() }

    /**
     * Starts a periodic meta sync on the worker thread (start-up, or a retry after a failure).
     */
    fun syncMeta(context: Context) {
        val applicationContext = context.applicationContext
        // Stored before the sync so that getTestCampaignId and the requests have a context even
        // before any request has been submitted.
        appContext = applicationContext
        synchronized(lock) { syncRequested = true }
        executor.execute {
            SdkComponentCache.getMetaSyncManager(sdkInstance).syncMeta(
                applicationContext, SyncType.PERIODIC, null, ::onMetaSyncSuccess, ::onMetaSyncFailed
            )
        }
    }

    private fun onMetaSyncSuccess(context: Context) {
        sdkInstance.logger.log { "$tag onMetaSyncSuccess() : " }
        // The queue is taken and cleared under the lock and run outside it. A request submitted
        // meanwhile either lands in this copy or sees metaSynced as true and goes straight to the
        // executor, so none is lost or run twice.
        val requests = synchronized(lock) {
            metaSynced = true
            pendingRequests.toList().also { pendingRequests.clear() }
        }
        // runSafely keeps one failing request from stopping the ones after it.
        requests.forEach { runSafely(it) }
    }

    private fun onMetaSyncFailed(context: Context) {
        // The queue is kept, and the requests wait until a later sync succeeds; the next submit
        // may start that sync.
        sdkInstance.logger.log(1) { "$tag onMetaSyncFailed() : requests wait for the next sync" }
    }

    /**
     * Runs [request] on the worker thread once the meta is synced; until then it is queued, and a
     * sync is started if none was asked for or the last one failed.
     */
    private fun submit(context: Context, request: () -> Unit) {
        if (appContext == null) appContext = context.applicationContext
        val synced = synchronized(lock) {
            // Checking metaSynced and queuing in one locked block stops the success callback from
            // running between the check and the add.
            if (!metaSynced) pendingRequests.add(request)
            metaSynced
        }
        if (synced) {
            // The periodic sync only fetches once the stored interval has passed.
            syncMeta(context)
            // Queued after the sync task on the same single worker, so the request starts only
            // once that task has run.
            executor.execute { runSafely(request) }
            return
        }
        sdkInstance.logger.log { "$tag submit() : meta not synced, request queued" }
        // For example, a request that arrives before syncMeta has ever been called finds
        // syncRequested false and starts a sync. Later requests start another only if the sync
        // manager reports one pending; the `||` asks the manager only when a sync was already
        // requested.
        val needsSync = synchronized(lock) { !syncRequested } ||
            SdkComponentCache.getMetaSyncManager(sdkInstance).isSyncPending()
        if (needsSync) syncMeta(context)
    }

    private fun runSafely(request: () -> Unit) {
        try {
            // Throwable is caught so that a failure neither escapes to the executor nor stops the
            // rest of a queued batch.
            request()
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag runSafely() : " }
        }
    }

    fun showInApp(context: Context) {
        sdkInstance.logger.log { "$tag showInApp() : " }
        submit(context) { showGeneralInApp(context) }
    }

    fun showNudge(context: Context, position: InAppPosition) {
        sdkInstance.logger.log { "$tag showNudge() : position: $position" }
        submit(context) { showNudgeInApp(context, position) }
    }

    fun getSelfHandledInApp(context: Context, listener: SelfHandledListener) {
        submit(context) {
            // A limit of 1 stops after the first self-handled payload. The listener gets null both
            // when the module is disabled and when nothing is eligible.
            val payload = selfHandledPayloads(context, 1)?.firstOrNull()
            SdkCoreUtils.postOnMainThread { listener.onSelfHandledAvailable(payload) }
        }
    }

    fun getSelfHandledInApps(context: Context, listener: SelfHandledInAppsListener) {
        submit(context) {
            // Int.MAX_VALUE means no limit. A null result (module disabled) gives the listener
            // null, while no eligible campaigns give an empty SelfHandledCampaigns.
            val campaigns = selfHandledPayloads(context, Int.MAX_VALUE)?.let { SelfHandledCampaigns(it) }
            SdkCoreUtils.postOnMainThread { listener.onSelfHandledInAppsAvailable(campaigns) }
        }
    }

    fun onSelfHandledClicked(context: Context, payload: SelfHandledPayload) {
        InAppDisplayHelper.notifyClicked(context, sdkInstance, payload.campaignData)
    }

    /**
     * Called once a shown in-app was removed from the screen.
     */
    fun onInAppRemoved(payload: CampaignPayload) {
        synchronized(lock) {
            // The general slot is cleared only when the removed campaign is the one holding it.
            // Removing a nudge, or an unknown id, leaves the slot as it is.
            if (campaignsOnScreen.remove(payload.campaignId) != null && generalInAppOnScreen == payload.campaignId) {
                generalInAppOnScreen = null
            }
        }
    }

    private fun showGeneralInApp(context: Context) {
        val activity = activityIfEnabled(context) ?: return
        // Stale entries are dropped first, so a general in-app whose activity has closed does not
        // block a new one.
        if (synchronized(lock) { dropClosedScreens(); generalInAppOnScreen != null }) {
            sdkInstance.logger.log { "$tag showGeneralInApp() : an in-app is already shown" }
            return
        }
        val repository = SdkComponentCache.getRepository(context, sdkInstance)
        val selfHandledListener = SdkComponentCache.getBaseHandler(sdkInstance).getSelfHandledListener()
        val campaign = eligibleCampaigns(repository, activity, "GENERAL", null)
            .firstOrNull { selfHandledListener != null || it.templateType != "SELF_HANDLED" } ?: run {
            sdkInstance.logger.log { "$tag showGeneralInApp() : no eligible campaign" }
            return
        }
        // If the fetch fails, no other campaign is tried for this request.
        val payload = fetchPayload(context, repository, campaign) ?: return
        // A self-handled payload is given to the listener instead of being drawn. It is not
        // recorded in campaignsOnScreen, so the same campaign can be offered again on the next
        // request.
        if (payload is SelfHandledCampaignPayload) {
            val selfHandled = toSelfHandledPayload(payload)
            SdkCoreUtils.postOnMainThread { selfHandledListener?.onSelfHandledAvailable(selfHandled) }
            return
        }
        display(activity, payload)
    }

    private fun showNudgeInApp(context: Context, position: InAppPosition) {
        val activity = activityIfEnabled(context) ?: return
        val repository = SdkComponentCache.getRepository(context, sdkInstance)
        // Nudges skip the one-general-in-app check, so several nudges can be on screen together,
        // each under its own campaign id.
        val campaign = eligibleCampaigns(repository, activity, "NUDGE", position).firstOrNull() ?: run {
            sdkInstance.logger.log { "$tag showNudgeInApp() : no eligible nudge for $position" }
            return
        }
        val payload = fetchPayload(context, repository, campaign) ?: return
        display(activity, payload)
    }

    /**
     * Forgets the in-apps whose activity was closed: they left the screen with it, undismissed.
     * Called under [lock].
     */
    private fun dropClosedScreens() {
        // An entry is removed when its activity was garbage collected, is finishing or is
        // destroyed.
        campaignsOnScreen.values.removeAll { it.get().let { activity -> activity == null || activity.isFinishing || activity.isDestroyed } }
        // Runs after the removal so the general slot never points at a dropped entry.
        if (generalInAppOnScreen !in campaignsOnScreen) generalInAppOnScreen = null
    }

    private fun activityIfEnabled(context: Context): Activity? {
        if (!InAppUtils.isModuleEnabled(context, sdkInstance)) {
            sdkInstance.logger.log { "$tag activityIfEnabled() : in-app module disabled" }
            return null
        }
        // The result is null when no activity is resumed, for example while the app is in the
        // background.
        return InAppActivityTracker.getCurrentActivity() ?: run {
            sdkInstance.logger.log { "$tag activityIfEnabled() : no activity on screen" }
            null
        }
    }

    /**
     * Campaigns of [type] that are eligible now, highest priority first: not expired, not shown
     * more often than allowed, not on screen, and matching the current contexts, screen and
     * [position] (ANY matches every position).
     */
    private fun eligibleCampaigns(
        repository: Repository,
        activity: Activity?,
        type: String,
        position: InAppPosition?
    ): List<CampaignMeta> {
        // The time, screen, contexts and on-screen ids are read once, so every campaign is judged
        // against the same snapshot.
        val now = currentMillis()
        val screen = activity?.javaClass
        val currentContexts = contexts
        val onScreen = synchronized(lock) { dropClosedScreens(); campaignsOnScreen.keys.toSet() }
        // Examples: a campaign with contexts {"cart"} qualifies only while setContexts includes
        // "cart", and one with no contexts qualifies always. Listed screens match the activity's
        // full or simple class name and fail when there is no activity. A maxTimesToShow of 3 with
        // shownCount 3 excludes the campaign, and 0 or less means no cap. Because the sort is
        // stable, equal priorities keep the repository's order.
        return repository.getCampaigns().filter { campaign ->
            campaign.type == type && campaign.expiryTime > now &&
                campaign.campaignId !in onScreen &&
                (campaign.contexts.isEmpty() || campaign.contexts.any { it in currentContexts }) &&
                (campaign.screens.isEmpty() ||
                    (screen != null && (screen.name in campaign.screens || screen.simpleName in campaign.screens))) &&
                (campaign.maxTimesToShow <= 0 ||
                    repository.getCampaignState(campaign.campaignId).shownCount < campaign.maxTimesToShow) &&
                (position == null || position == InAppPosition.ANY || campaign.position == position)
        }.sortedByDescending { it.priority }
    }

    private fun fetchPayload(context: Context, repository: Repository, campaign: CampaignMeta): CampaignPayload? =
        try {
            // Any failure, network errors included, is logged and recorded as a
            // PAYLOAD_FETCH_FAILED stat for the campaign, and null is returned.
            repository.fetchCampaignPayload(
                campaign.campaignId,
                InAppUtils.getCurrentState(sdkInstance),
                getDeviceIdentifierQuery(context)
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag fetchPayload() : ${campaign.campaignId}" }
            SdkComponentCache.getStatsHandler(sdkInstance).recordStat(campaign.campaignId, "PAYLOAD_FETCH_FAILED")
            null
        }

    private fun selfHandledPayloads(context: Context, limit: Int): List<SelfHandledPayload>? {
        if (!InAppUtils.isModuleEnabled(context, sdkInstance)) return null
        val repository = SdkComponentCache.getRepository(context, sdkInstance)
        val result = mutableListOf<SelfHandledPayload>()
        val campaigns = eligibleCampaigns(repository, InAppActivityTracker.getCurrentActivity(), "GENERAL", null)
            .filter { it.templateType == "SELF_HANDLED" }
        for (campaign in campaigns) {
            // Only payloads actually added count toward the limit, so failed fetches and payloads
            // of other types do not use it up.
            if (result.size >= limit) break
            // A payload that is not a SelfHandledCampaignPayload is skipped like a failed fetch.
            val payload = fetchPayload(context, repository, campaign) as? SelfHandledCampaignPayload ?: continue
            result.add(toSelfHandledPayload(payload))
        }
        return result
    }

    private fun toSelfHandledPayload(payload: SelfHandledCampaignPayload) =
        SelfHandledPayload(CampaignData(payload.campaignId, payload.campaignName), payload.dataPayload)

    /**
     * Builds the campaign's view on this (worker) thread and attaches it on the UI thread.
     */
    private fun display(activity: Activity, payload: CampaignPayload) {
        val viewCreationMeta = viewCreationMeta(activity)
        // Whether an in-app counts as a nudge follows displayType, not the payload class, and only
        // non-nudges take the general slot.
        val isNudge = payload.displayType == "NON_INTRUSIVE"
        val view: View? = try {
            when (payload) {
                is NudgePayload -> {
                    // ANY matches every position when campaigns are chosen, but a nudge positioned
                    // ANY cannot be placed, so it is reported and dropped here.
                    if (payload.position == InAppPosition.ANY) {
                        SdkComponentCache.getStatsHandler(sdkInstance).reportFailure(payload, "UNSUPPORTED_POSITION")
                        null
                    } else if (webViewError) {
                        null
                    } else {
                        HtmlNudgeViewEngine(activity, sdkInstance, payload, viewCreationMeta).createInApp()
                    }
                }
                is HtmlPayload ->
                    if (webViewError) null
                    else HtmlInAppViewEngine(activity, sdkInstance, payload, viewCreationMeta).createInApp()
                is NativePayload ->
                    NativeViewEngine(ViewBuildContext(activity, sdkInstance, viewCreationMeta, payload)).createInApp()
                else -> null
            }
        } catch (t: Throwable) {
            InAppErrorReporter.reportError(t, payload, sdkInstance)
            null
        }
        if (view == null) {
            sdkInstance.logger.log { "$tag display() : no view for ${payload.campaignId}, webViewError: $webViewError" }
            return
        }
        // Recorded on the worker before the view is attached, so the next request already sees the
        // campaign on screen even though the view is added later on the UI thread.
        synchronized(lock) {
            campaignsOnScreen[payload.campaignId] = WeakReference(activity)
            if (!isNudge) generalInAppOnScreen = payload.campaignId
        }
        activity.runOnUiThread {
            try {
                val root = activity.findViewById<ViewGroup>(android.R.id.content)
                    ?: throw IllegalStateException("Activity has no content view")
                // The view is added as the last child of the activity's content view, above the
                // existing children.
                root.addView(view)
                view.requestFocus()
                // The shown notification is sent back to the worker instead of running on the UI
                // thread.
                executor.execute {
                    InAppDisplayHelper.notifyShown(
                        activity, sdkInstance, CampaignData(payload.campaignId, payload.campaignName), -1
                    )
                }
            } catch (t: Throwable) {
                InAppErrorReporter.reportError(t, payload, sdkInstance)
                // If the attach fails, both records are released so the campaign and the general
                // slot are free again.
                onInAppRemoved(payload)
            }
        }
    }

    private fun viewCreationMeta(activity: Activity): ViewCreationMeta {
        // Uses the full display size in pixels, together with the bar heights the views are built
        // against.
        val metrics = activity.resources.displayMetrics
        return ViewCreationMeta(
            Dimensions(metrics.widthPixels, metrics.heightPixels),
            systemDimension(activity, "status_bar_height"),
            systemDimension(activity, "navigation_bar_height")
        )
    }

    private fun systemDimension(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // taken as 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
