package core

import model.IntegrationMeta
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Integration markers of one instance, sent with the requests of the process.
 */
class IntegrationMetaStore {

    private val metas = CopyOnWriteArrayList<IntegrationMeta>()

    /**
     * A copy taken now; duplicates are kept in the order they were added.
     */
    fun getIntegrationMetas(): List<IntegrationMeta> = metas.toList()

    fun add(meta: IntegrationMeta) {
        metas.add(meta)
    }
}
