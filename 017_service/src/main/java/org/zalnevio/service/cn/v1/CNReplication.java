/*
 * Declares the replication calls made against one object, named by its Identifier pid. Each call
 * takes the caller's Session first and answers with a boolean. The three calls that take a long
 * serialVersion (policy change, replica metadata update and replica metadata delete) are the only
 * ones that declare VersionMismatch.
 */
package org.zalnevio.service.cn.v1;

import org.zalnevio.service.exceptions.BaseException;
import org.zalnevio.service.exceptions.InvalidRequest;
import org.zalnevio.service.exceptions.InvalidToken;
import org.zalnevio.service.exceptions.NotAuthorized;
import org.zalnevio.service.exceptions.NotFound;
import org.zalnevio.service.exceptions.NotImplemented;
import org.zalnevio.service.exceptions.ServiceFailure;
import org.zalnevio.service.exceptions.VersionMismatch;
import org.zalnevio.service.types.v1.Identifier;
import org.zalnevio.service.types.v1.NodeReference;
import org.zalnevio.service.types.v1.Replica;
import org.zalnevio.service.types.v1.ReplicationPolicy;
import org.zalnevio.service.types.v1.ReplicationStatus;
import org.zalnevio.service.types.v1.Session;
import org.zalnevio.service.types.v1.Subject;

public interface CNReplication {

    /**
     * A BaseException can be passed as failure together with the new ReplicationStatus for the
     * replica held on nodeId.
     */
    public boolean setReplicationStatus(Session session, Identifier pid,
    		NodeReference nodeId, ReplicationStatus status, BaseException failure)
            throws ServiceFailure, NotImplemented, InvalidToken, NotAuthorized,
            InvalidRequest, NotFound;

    public boolean setReplicationPolicy(Session session, Identifier pid,
            ReplicationPolicy policy, long serialVersion) throws NotImplemented,
            NotFound, NotAuthorized, ServiceFailure, InvalidRequest,
            InvalidToken, VersionMismatch;

    /**
     * The node is named here by its Subject rather than by a NodeReference.
     */
    public boolean isNodeAuthorized(Session session, Subject targetNodeSubject,
            Identifier pid) throws NotImplemented, NotAuthorized,
            InvalidToken, ServiceFailure, NotFound, InvalidRequest;

    public boolean updateReplicationMetadata(Session session, Identifier pid,
            Replica replicaMetadata, long serialVersion) throws NotImplemented,
            NotAuthorized, ServiceFailure, NotFound, InvalidRequest,
            InvalidToken, VersionMismatch;
    
    /**
     * Of the three calls that throw VersionMismatch, this is the only one that does not declare
     * InvalidRequest.
     */
    public boolean deleteReplicationMetadata(Session session, Identifier pid,
    		NodeReference nodeId, long serialVersion) 
    		throws InvalidToken, ServiceFailure, NotAuthorized, NotFound,
    		NotImplemented, VersionMismatch;

}
