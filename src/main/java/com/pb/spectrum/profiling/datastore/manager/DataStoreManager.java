/*
 * Declares a remote manager for data-quality rule results and malformed-record data for a task.
 * The annotation binds it to a named bean on Runtime nodes, reached by synchronous point-to-point
 * messaging.
 */
package com.pb.spectrum.profiling.datastore.manager;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.dataqualityrules.result.DQResult;
import com.pb.spectrum.dataqualityrules.result.DQResultPreview;
import com.pb.spectrum.dataqualityrules.result.MalformedResults;
import com.pb.spectrum.profiling.exception.IntegrationException;

@RemoteManager(beanName = "PROF.DataStoreManager", nodeType = NodeFilter.Runtime,
        destinationType = MessageType.PointToPoint,async = false)
public interface DataStoreManager {
    DQResult getDQResult(long taskId, DQRule dqRule) throws IntegrationException;

    /**
     * Returns a page of preview rows for the given columns, starting at offset and holding up to
     * limit rows, chosen by the success flag.
     */
    DQResultPreview getDQResultPreview(long taskId, DQRule dqRule, String[] columnNames, boolean success,
                                       int offset, int limit);

    long getMalformedRecords(long taskId, String tableName) throws IntegrationException;

    MalformedResults getMalformedResults(long taskId, String tableName);
}
