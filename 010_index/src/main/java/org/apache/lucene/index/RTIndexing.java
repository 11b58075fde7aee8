package org.apache.lucene.index;

import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.DocumentsWriterPerThread.FlushedSegment;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Weight;
import org.apache.lucene.util.MutableBits;
import org.apache.lucene.util.RamUsageEstimator;

/**
 * Real-time indexing: keeps one {@link DocumentsWriterPerThread} per indexing thread,
 * opens real-time readers over the in-RAM segments and flushes them on request.
 */
public class RTIndexing
{

    public static final int MAXDOCS_PER_DWPT = 1048576;
    
    public static final short NO_DWPT_NARROW_NOT_UPDATE = -1;
    
    final Map<String, DWPTThreadState> indexingDWPTMap = new ConcurrentHashMap<>();
    
    final Map<String, DWPTThreadState> completedDWPTs = new ConcurrentHashMap<>();
    
    final IndexWriter writer;
    
    /**
     * Map of Thread-to-{@link DocumentsWriterPerThread}.  A new DocumentsWriterPerThread is
     * created for any thread that previously had not been indexing.
     */
    final ConcurrentHashMap<Thread, DocumentsWriterPerThread> perThreadDWPTMap;
    
    private final ManagedThreadPools rtThreadPools;
    
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    // Deletes for our still-in-RAM (to be flushed next) segment
    private volatile DocumentsWriterDeleteQueue sessionDeleteQueue;

    private AtomicInteger flushes = new AtomicInteger( 0 );

    final ReentrantLock getLatestRTReadersLock = new ReentrantLock();

    final AtomicLong bytesUsed = new AtomicLong( 0 );
    
    public final AtomicLong offheapBytesUsed = new AtomicLong( 0 );
    
    final long maxTotalRAM;
    
    final Set<String> submittedFlushes = Collections.newSetFromMap( new ConcurrentHashMap<String, Boolean>() );
    
    final Set<String> runningFlushes = Collections.newSetFromMap( new ConcurrentHashMap<String, Boolean>() );
    
    private volatile boolean backgroundCommitRunning = false;
    
    public final AtomicLong flush2Counter = new AtomicLong( 0 );
    public final AtomicLong flush2Bytes = new AtomicLong( 0 );
    
    final boolean dwptLocalDeleteTerms;
    
    public final AtomicLong numTermDeletedTotal = new AtomicLong( 0 );
    public final AtomicLong bitVectorCount = new AtomicLong( 0 );
    public final AtomicLong numTermsDeletedSeen = new AtomicLong( 0 );
    public final AtomicLong numTermsDeletedFound = new AtomicLong( 0 );
    public AtomicLong dwptTermThreadDeletesMatching = new  AtomicLong( 0 );
    public AtomicLong dwptTermThreadDeletesSkipped = new  AtomicLong( 0 );
    
    private final AtomicBoolean isClosed = new AtomicBoolean( false );
    
    final AtomicInteger threadIDCounter = new AtomicInteger( 0 );
    
    /**
     * Thread ids are handed out once per thread for the lifetime of this object and must fit in a
     * short. The assert stops at Short.MAX_VALUE, which is 32767.
     */
    final ThreadLocal<Short> threadLocalID = new ThreadLocal<Short>()
    {

        @Override
        public Short initialValue()
        {
            int val = threadIDCounter.getAndIncrement();
            assert val < Short.MAX_VALUE;
            return (short) val;
        }
        
    };
    
    public RTIndexing( IndexWriter writer, ManagedThreadPools rtThreadPools, long maxTotalRAM, boolean dwptNarrowDeletes )
    {
        this.writer = writer;
        this.dwptLocalDeleteTerms = dwptNarrowDeletes;
        this.maxTotalRAM = maxTotalRAM;
        this.perThreadDWPTMap = new ConcurrentHashMap<Thread, DocumentsWriterPerThread>();
        this.sessionDeleteQueue = new DocumentsWriterDeleteQueue();
        this.rtThreadPools = rtThreadPools;
    }

    public boolean flushIfMaxRam()
    {
        // Both values are in bytes, and bytesUsed is refreshed only by getLatestRTReaders. Going
        // over the limit only submits a background commit; nothing is flushed inline.
        if( bytesUsed.get() > maxTotalRAM ) {
            if( IndexWriter.RT_VERBOSE == true ) {
                System.out.println("RAM usage exceeded used="+bytesUsed.get()+" maxTotalRAM="+maxTotalRAM);
            }
            IndexWriter.log.info( "ramUsageExceeded used="+ RamUsageEstimator.humanReadableUnits( bytesUsed.get() )+" maxTotalRAM="+RamUsageEstimator.humanReadableUnits( maxTotalRAM ) );
            // only submit a background commit
            return runBackgroundCommit();
        }
        return false;
    }
    
    /**
     * Submits a background commit unless one is already running.
     */
    public boolean runBackgroundCommit()
    {
        // The volatile check and the set that follows are two separate steps, not one atomic step.
        // Both callbacks clear the flag, so a new commit can be submitted once the current one
        // finishes, whether it succeeded or failed.
        if( backgroundCommitRunning == true ) {
            IndexWriter.log.info( "backgroundCommitRunning already running" );
            return false;
        }
        backgroundCommitRunning = true;
        // submit to the background committing pool
        ListenableFuture<Boolean> future = rtThreadPools.rtBackgroundCommitPool().submit( new RTIndexing.BackgroundCommitTask() );
        // once the commit succeeds or fails, mark the backgroundCommitRunning = false so we can try again
        Futures.addCallback(future, new FutureCallback<Boolean>()
        {
            public void onSuccess( Boolean value )
            {
                backgroundCommitRunning = false;
            }

            public void onFailure( Throwable thrown )
            {
                backgroundCommitRunning = false;
            }
        });
        return true;
    }
    
    public class BackgroundCommitTask implements Callable<Boolean>
    {

        @Override
        public Boolean call() throws Exception
        {
            writer.commit();
            return true;
        }
        
    }
    
    public long ramBytesUsed()
    {
        return bytesUsed.get();
    }
    
    public int getNumRunningFlushes()
    {
        return runningFlushes.size();
    }
    
    public void close() throws IOException
    {
        // compareAndSet lets exactly one caller close this object; every later call throws. The
        // asserts expect lockAndAbortAll, or normal flushing, to have emptied every DWPT map
        // first.
        if( isClosed.compareAndSet( false, true ) == false ) {
            throw new IOException( "RTIndexing already closed" );
        }
        assert indexingDWPTMap.size() == 0;
        assert completedDWPTs.size() == 0;
        assert perThreadDWPTMap.size() == 0;
    }
    
    public boolean isClosed()
    {
        return isClosed.get();
    }
    
    private List<DWPTThreadState> getAllDWPTs()
    {
        Map<String, DWPTThreadState> map = new HashMap<String, DWPTThreadState>();
        for( Entry<String, DWPTThreadState> e : indexingDWPTMap.entrySet() ) {
            map.put( e.getKey(), e.getValue() );
        }
        for( Entry<String, DWPTThreadState> e : completedDWPTs.entrySet() ) {
            map.put( e.getKey(), e.getValue() );
        }
        return new ArrayList<DWPTThreadState>( map.values() );
    }
    
    public static class PendingFlush
    {
        final FrozenBufferedUpdatesSupplier dwptGlobalUpdates;
        
        final String name;
        
        public PendingFlush( FrozenBufferedUpdatesSupplier dwptGlobalUpdates, String name )
        {
            this.dwptGlobalUpdates = dwptGlobalUpdates;
            this.name = name;
        }
    }
    
    public static class RTInfo
    {
        final BufferedUpdates updates;
        
        final RTReader rtReader;
        
        MutableBits dwptLiveDocs;
        
        final FrozenBufferedUpdatesSupplier dwptGlobalUpdates;
        
        final DocumentsWriterPerThread dwpt;
        
        final String name;
        
        public RTInfo( String name, BufferedUpdates updates, RTReader rtReader, MutableBits dwptLiveDocs, FrozenBufferedUpdatesSupplier dwptGlobalUpdates, DocumentsWriterPerThread dwpt )
        {
            this.name = name;
            this.updates = updates;
            this.rtReader = rtReader;
            this.dwptLiveDocs = dwptLiveDocs;
            this.dwptGlobalUpdates = dwptGlobalUpdates;
            this.dwpt = dwpt;
        }
    }
    
    public static class RTOpenReaderResult
    {
        public final List<SegmentCommitInfo> flushed = new ArrayList<SegmentCommitInfo>();
        
        volatile ExecutionHelper<DocumentsWriterPerThread.FlushedSegment> flushExecHelper;
        
        long applyDeletesDuration = -1;
        
        long warmSortedFieldsDuration = -1;
        
        long writeLock1Duration = -1;
        
        long writeLock2Duration = -1;
        
        long offheapBytesUsed = 0;
        
        public RTOpenReaderResult()
        {
            
        }
    }

    public static class FlushSpec
    {
        public final boolean flushAll;
        
        public FlushSpec( boolean flushAll )
        {
            this.flushAll = flushAll;
        }
    }

    // Aborts and closes all DWPTs. The DWPT locks and the write lock are left
    // locked and handed to the caller through the locks list.
    public void lockAndAbortAll(List<Lock> locks) throws IOException
    {
        getLatestRTReadersLock.lock();
        try {
            lock.writeLock().lock();
            try {
                Set<String> newFilesSet = new HashSet<String>();
                for( Entry<String, DWPTThreadState> entry : indexingDWPTMap.entrySet() ) {
                    DWPTThreadState dwpt = entry.getValue();
                    dwpt.dwpt.lock.lock();
                    try {
                        dwpt.dwpt.active = false;
                        dwpt.dwpt.abort();
                    } finally {
                        // The lock is still held when it is added; it is released by the caller,
                        // not here.
                        locks.add( dwpt.dwpt.lock );
                    }
                    // remove the dwpt from the indexingDWPTMap tracker and close it
                    DWPTThreadState dwptThreadState = indexingDWPTMap.remove( entry.getKey() );
                    dwptThreadState.dwpt.close();
                }
                for( Entry<String, DWPTThreadState> entry : completedDWPTs.entrySet() ) {
                    DWPTThreadState dwpt = entry.getValue();
                    dwpt.dwpt.lock.lock();
                    try {
                        dwpt.dwpt.active = false;
                        dwpt.dwpt.abort();
                    } finally {
                        locks.add( dwpt.dwpt.lock );
                    }
                    // remove the dwpt from the completedDWPTs tracker and close it
                    DWPTThreadState dwptThreadState = completedDWPTs.remove( entry.getKey() );
                    dwptThreadState.dwpt.close();
                }
                assert indexingDWPTMap.size() == 0;
                // After the maps are cleared and the session queue is replaced, every indexing
                // thread gets a fresh DWPT on its next call.
                perThreadDWPTMap.clear();
                sessionDeleteQueue = new DocumentsWriterDeleteQueue();
                // newFilesSet is never filled in this method, so the set passed here is empty.
                writer.deleteNewFiles( newFilesSet );
            } finally {
                locks.add( lock.writeLock() );
            }
        } finally {
            getLatestRTReadersLock.unlock();
        }
    }

    public static final AtomicInteger numDocsZeroCount = new AtomicInteger( 0 );
    public static final AtomicInteger zeroDocsCount = new AtomicInteger( 0 );
    
    public Map<String, RTReader> getLatestRTReaders( FlushSpec flushSpec, RTOpenReaderResult report ) throws Exception
    {
        // This method must not be re-entered from a thread that already holds
        // getLatestRTReadersLock. The lock serialises whole reader refreshes, and the assert
        // checks that it is free on entry.
        assert !( getLatestRTReadersLock.isLocked() );
        long startTime = System.currentTimeMillis();
        long writeLock1Duration = -1L, writeLock2Duration = -1L;
        long applyDeletesTotalDuration = 0L;
        long warmSortedFieldsTotalDuration = 0L;
        getLatestRTReadersLock.lock();
        try {
            Map<String, RTReader> readerMap = new HashMap<String, RTReader>();
            Map<String, PendingFlush> pendingFlushMap = new LinkedHashMap<String, PendingFlush>();
            List<String> dwptNames = new ArrayList<String>();
            Map<String, RTInfo> rtInfoMap = new HashMap<String, RTInfo>();
            Set<String> actualSegmentsToFlush = new HashSet<String>();
            
            long writeLock1Start = System.currentTimeMillis();
            // The first write-lock hold blocks updateDocument, updateDocuments and term deletes,
            // because they take the read lock. The session queue swap, the choice of segments to
            // flush and the reader snapshots therefore all see the same state.
            lock.writeLock().lock();
            DocumentsWriterDeleteQueue flushingDeleteQueue;
            try {
                flushingDeleteQueue = sessionDeleteQueue;
                // start a new session delete queue; deletes from here on are not seen by these readers
                sessionDeleteQueue = new DocumentsWriterDeleteQueue( flushingDeleteQueue.generation+1 );
                // get a list of all the DWPTs under the write lock
                List<DWPTThreadState> dwpts = getAllDWPTs();
                
                long totalRamUsed = 0;
                long totalOffheapUsed = 0;
                // Keys are the byte counts, so two DWPTs with the same usage overwrite each other
                // in this map. The totals below still add up every DWPT because they are summed
                // separately.
                TreeMap<Long, DWPTThreadState> ramUsedMap = new TreeMap<Long, DWPTThreadState>( Collections.reverseOrder() );
                for( DWPTThreadState dwpt : dwpts ) {
                    long used = dwpt.dwpt.bytesUsed.get();
                    ramUsedMap.put( used, dwpt );
                    totalRamUsed += used;
                    totalOffheapUsed += dwpt.dwpt.offheapBytesUsed.get();
                }
                bytesUsed.set( totalRamUsed );
                
                report.offheapBytesUsed = totalOffheapUsed;
                offheapBytesUsed.set( totalOffheapUsed );
                
                // check if we're supposed to flush these segments
                if( flushSpec != null ) {
                    Set<String> segmentsToFlush = new HashSet<String>(); 
                    if( flushSpec.flushAll == true ) {
                        segmentsToFlush = new HashSet<String>();
                        for( DWPTThreadState dwpt : dwpts ) {
                            segmentsToFlush.add( dwpt.dwpt.segmentInfo.name );
                        }
                    }
                    for( String name : segmentsToFlush ) {
                        // we don't want to try to flush if they're already running or the DWPT
                        // has already been submitted for a flush
                        if( runningFlushes.contains( name ) == false && submittedFlushes.contains( name ) == false ) {
                            actualSegmentsToFlush.add( name );
                        }
                    }
                    // first lets remove any DWPTs containing segments we
                    // want to flush
                    for( DWPTThreadState dwpt : dwpts ) {
                        if( actualSegmentsToFlush.contains( dwpt.dwpt.segmentInfo.name ) == true ) {
                            dwpt.dwpt.lock.lock();
                            try {
                                // remove the dwpt from completedDWPTs, if it is there, so the indexing threads
                                // get a new DWPT
                                if( completedDWPTs.containsKey( dwpt.dwpt.segmentInfo.name ) ) {
                                    completedDWPTs.remove( dwpt.dwpt.segmentInfo.name );
                                } else {
                                    // mark this dwpt inactive so it won't be indexed by any indexing threads
                                    dwpt.dwpt.active = false;
                                }
                                Thread thread = null;
                                // find and remove the thread from the perThreadDWPTMap
                                for( Entry<Thread,DocumentsWriterPerThread> entry : perThreadDWPTMap.entrySet() ) {
                                    if( entry.getValue().segmentInfo.name.equals( dwpt.dwpt.segmentInfo.name ) ) {
                                        thread = entry.getKey();
                                    }
                                }
                                if( thread != null ) {
                                    perThreadDWPTMap.remove( thread );
                                }
                                // remove it from the indexing map too
                                indexingDWPTMap.remove( dwpt.dwpt.segmentInfo.name );
                            } finally {
                                dwpt.dwpt.lock.unlock();
                            }
                        }
                    }
                }

                for( DWPTThreadState dwpt : dwpts ) {
                    dwptNames.add( dwpt.dwpt.segmentInfo.name );
                    // grab the DocumentsWriterPerThread lock so no updates/flushes happen
                    dwpt.dwpt.lock.lock();
                    try {
                        // publishRT and the reader snapshot run under the DWPT lock, so the
                        // reader, the frozen updates and the live docs all describe the same point
                        // in indexing.
                        dwpt.dwpt.publishRT();
                        // create a reader over the DWPT's current state under the DWPT lock
                        DefaultIndexingChain chain = (DefaultIndexingChain) dwpt.dwpt.consumer;
                        RTReader rtReader = chain.getRTReader( dwpt.dwpt, null );
                        // step 1/2 of trying to figure out deletes in the dwpt:
                        // freeze the updates; anything coming in after this is not meant for these readers
                        FrozenBufferedUpdatesSupplier dwptGlobalUpdates = dwpt.dwpt.prepareFlush();
                        assert dwptGlobalUpdates != null;
                        BufferedUpdates updates = dwpt.dwpt.pendingUpdates;
                        // tie this dwpt to the session delete queue
                        dwpt.dwpt.deleteQueue = sessionDeleteQueue;
                        // make sure this thing uses a new slice for this session
                        dwpt.dwpt.deleteSlice = sessionDeleteQueue.newSlice();
                        // the DWPT gets a fresh BufferedUpdates so new updates will not get caught up in
                        // the readers opened here
                        dwpt.dwpt.pendingUpdates = BufferedUpdates.newBufferedUpdates();
                        // grab the rtLiveDocs under the DWPT lock so we avoid things changing underneath us 
                        MutableBits dwptLiveDocs = dwpt.dwpt.rtLiveDocs;
                        rtInfoMap.put( dwpt.dwpt.segmentInfo.name, new RTInfo( dwpt.dwpt.segmentInfo.name, updates, rtReader, dwptLiveDocs, dwptGlobalUpdates, dwpt.dwpt ) );
                    } finally {
                        // we can unlock the dwpt
                        dwpt.dwpt.lock.unlock();
                    }
                }
            } finally {
                lock.writeLock().unlock();
            }
            writeLock1Duration = System.currentTimeMillis() - writeLock1Start;
            Map<String, FlushedSegment> flushedSegmentStage1Map = new LinkedHashMap<String, FlushedSegment>();
            report.flushExecHelper = rtThreadPools.rtIndexingExecutionHelper();
            // setup a helper for the deletes
            ExecutionHelper<ApplyDeletesResult> deletesHelper = rtThreadPools.sharedExecutionHelper();
            // setup a helper for the warmSortedFields
            ExecutionHelper<Object> warmSortedFieldsHelper = rtThreadPools.sharedExecutionHelper();
            IndexWriter.log.info( "dwptNames="+dwptNames );
            for( String name : dwptNames ) {
                RTInfo rtInfo = rtInfoMap.get( name );
                // Live docs are grown to the reader's maxDoc before any clear(docID) below, so
                // every docID in the snapshot has a bit.
                rtInfo.dwptLiveDocs = rtInfo.dwpt.growLiveDocs( rtInfo.rtReader.maxDoc() );
                // check to see if there are no documents in this reader
                if( rtInfo.rtReader.maxDoc() == 0 ) {
                    if( IndexWriter.RT_VERBOSE == true ) {
                        System.out.println( "rtInfo.rtReader.maxDoc() == 0" );
                    }
                }
                // intra-dwpt dels since rtReader was created
                for( int docID : rtInfo.updates.docIDs ) {
                    if( IndexWriter.RT_VERBOSE == true ) {
                        System.out.println( "rtInfo.dwptLiveDocs.clear docID="+docID );
                    }
                    rtInfo.dwptLiveDocs.clear( docID );
                }
                // step 2/2 of trying to figure out deletes in the dwpt
                deletesHelper.submit( new ApplyDeletes( rtInfo ) );
            }
            // The results arrive as the deletes finish, so the order of publishableRTReader
            // entries can differ from dwptNames. Publication below walks dwptNames in order.
            for( ApplyDeletesResult deletesResult : deletesHelper ) {
                RTInfo rtInfo = deletesResult.rtInfo;
                dwptTermThreadDeletesMatching.addAndGet( deletesResult.deleteCounterResult.dwptTermThreadDeletesMatching );
                dwptTermThreadDeletesSkipped.addAndGet( deletesResult.deleteCounterResult.dwptTermThreadDeletesSkipped );
                numTermsDeletedFound.addAndGet( deletesResult.deleteCounterResult.numTermsDeletedFound );
                numTermsDeletedSeen.addAndGet( deletesResult.deleteCounterResult.numTermsDeletedSeen );
                String name = rtInfo.name;
                // create a publishable reader that uses the dwptLiveDocs for the RT LiveDocs 
                RTReader publishableRTReader = getPublishableRTReader( rtInfo.rtReader, rtInfo.dwptLiveDocs );
                readerMap.put( publishableRTReader.dwpt.segmentInfo.name, publishableRTReader );
                if( actualSegmentsToFlush.contains( name ) == true ) {
                    if( rtInfo.dwpt.getNumDocsInRAM() > 0 ) {
                        // The DWPT holds docs, but all of them are deleted in this snapshot. The
                        // segment is dropped rather than flushed: the reader, the publishable
                        // reader and the DWPT are closed, and the name is taken out of the flush
                        // set.
                        if( publishableRTReader.numDocs() == 0 ) {
                            if( IndexWriter.RT_VERBOSE == true ) {
                                System.out.println( "getLatestReaders name="+name+" numdocs==0" );
                            }
                            RTReader r = readerMap.remove( name );
                            actualSegmentsToFlush.remove( name );
                            assert r != null;
                            r.close();
                            publishableRTReader.close();
                            r.dwpt.close();
                            numDocsZeroCount.incrementAndGet();
                            continue;
                        }
                        pendingFlushMap.put( name, new RTIndexing.PendingFlush( rtInfo.dwptGlobalUpdates, name ) );
                        // mark that a flush was submitted for this reader
                        submittedFlushes.add( name );
                        // make sure the only thing changing the reader from here on out is the actual flush call
                        publishableRTReader.freezeReader();
                        FlushTaskStage1 task1 = new FlushTaskStage1( rtInfo.dwpt, publishableRTReader );
                        // this runs on the calling thread, without a thread pool
                        try {
                            // Stage 1 runs inline on this thread, so its result is known before
                            // the second write lock is taken. Any failure here is wrapped in an
                            // IOException.
                            FlushedSegment flushedSegment = task1.call();
                            flushedSegmentStage1Map.put( flushedSegment.segmentInfo.info.name, flushedSegment );
                        } catch( Exception ex ) {
                            throw new IOException( ex );
                        }
                    } else {
                        // close the dwpt as it doesn't have any docs in it
                        rtInfo.dwpt.close();
                        zeroDocsCount.incrementAndGet();
                    }
                } else {
                    // enqueue the task to run in the background
                    warmSortedFieldsHelper.submit( new RTIndexing.WarmSortedFieldsTask( rtInfo.rtReader ) );                    
                }
            }
            for( Object result : warmSortedFieldsHelper ) {
                assert result == null;
            }
            // The suppliers are resolved outside the write lock, so the publish step below holds
            // the lock for less time.
            for( String name : dwptNames ) {
                FlushedSegment flushedSegment = flushedSegmentStage1Map.get( name );
                FrozenBufferedUpdatesSupplier supplier = null;
                if( flushedSegment != null ) {
                    PendingFlush pendingFlush = pendingFlushMap.get( flushedSegment.segmentInfo.info.name );
                    supplier = pendingFlush.dwptGlobalUpdates;
                } else {
                    // no flush
                    RTInfo rtInfo = rtInfoMap.get( name );
                    assert rtInfo != null;
                    if( rtInfo.dwptGlobalUpdates != null ) {
                        supplier = rtInfo.dwptGlobalUpdates;
                    }
                }
                // resolve the suppliers before the updates are published
                if( supplier != null ) {
                    supplier.get();
                }
            }
            
            // we want to publish the new segments at the same time so none of the new segments disappear on us
            long writeLock2Start = System.currentTimeMillis();
            // All flushed segments and frozen updates are published under one write-lock hold, so
            // no reader or indexing thread sees only some of them.
            lock.writeLock().lock();
            try {
                // now publish all the changes back to the IndexWriter
                for( String name : dwptNames ) {
                    // note that the DWPT lock is NOT held in this block
                    FlushedSegment flushedSegment = flushedSegmentStage1Map.get( name );
                    if( flushedSegment != null ) {
                        PendingFlush pendingFlush = pendingFlushMap.get( flushedSegment.segmentInfo.info.name  );
                        assert flushedSegment.rtReader != null;
                        if( flushedSegment.rtReader == null ) {
                            throw new RuntimeException( "flushedSegment.rtReader == null" );
                        } else {
                            writer.publishFlushedSegment( flushedSegment.segmentInfo, null, pendingFlush.dwptGlobalUpdates, flushedSegment.rtReader );
                            // lets start running the stage 2 for this segment as it is ready from stage 1
                            RTInfo rtInfo = rtInfoMap.get( name );
                            // FlushTaskStage2 incRefs the reader in its constructor. That is why
                            // readerMap's reference can be closed right after submitting the task
                            // without the reader being freed while stage 2 uses it.
                            FlushTaskStage2 task2 = new FlushTaskStage2( rtInfo.dwpt, flushedSegment.rtReader );
                            // the task incRefs the reader in its constructor
                            report.flushExecHelper.submit( task2 );
                            report.flushed.add( flushedSegment.segmentInfo );
                            RTReader r = readerMap.remove( flushedSegment.segmentInfo.info.name );
                            assert r != null;
                            r.close();
                            // DWPT has been published and removed from the indexingDWPTMap.
                            assert !indexingDWPTMap.containsKey( flushedSegment.segmentInfo.info.name );
                        }
                    } else {
                        // no flush
                        RTInfo rtInfo = rtInfoMap.get( name );
                        assert rtInfo != null;
                        if( rtInfo.dwptGlobalUpdates != null && rtInfo.dwptGlobalUpdates.any() == true ) {
                            // nothing was flushed so just apply the dwpt global updates
                            writer.publishFrozenUpdates( rtInfo.dwptGlobalUpdates );
                        }
                    }
                }
            } finally {
                // The flush counter goes up even when publishing throws, because it sits in the
                // finally block.
                flushes.incrementAndGet();
                lock.writeLock().unlock();
            }
            writeLock2Duration = System.currentTimeMillis() - writeLock2Start;
            // every segment chosen for flushing has a pending flush
            assert pendingFlushMap.size() == actualSegmentsToFlush.size();
            boolean anyDeletes = false;
            for( RTInfo i : rtInfoMap.values() ) {
                if( i.dwptGlobalUpdates != null ) {
                    anyDeletes |= i.dwptGlobalUpdates.any();
                }
            }
            // The session queue's global deletes are published here only when no DWPT had frozen
            // updates to publish.
            if( anyDeletes == false && flushingDeleteQueue.anyChanges() ) {
                FrozenBufferedUpdatesSupplier globalUpdates = flushingDeleteQueue.freezeGlobalBuffer( null );
                if( globalUpdates != null && globalUpdates.any() == true ) {
                    writer.publishFrozenUpdates( globalUpdates );
                }
            }
            for( String name : actualSegmentsToFlush ) {
                assert !readerMap.containsKey( name );
            }
            // close all the readers that were used to pull the latest readers
            for( RTInfo rtInfo : rtInfoMap.values() ) {
                rtInfo.rtReader.close();
            }
            // remove any readers that weren't flushed and contain 0 docs
            List<String> readersToRemove = new ArrayList<String>();
            // Readers whose docs are all deleted are closed and left out of the returned map.
            for( Entry<String, RTReader> e : readerMap.entrySet() ) {
                // if all the docs in a reader are deleted, lets remove it now
                if( e.getValue().numDocs() == 0 ) {
                    readersToRemove.add( e.getKey() );
                }
            }
            for( String name : readersToRemove ) {
                RTReader r = readerMap.remove( name );
                r.close();
            }
            if( IndexWriter.RT_VERBOSE == true ) {
                for( RTReader rtReader : readerMap.values() ) {
                    if( rtReader.numDocs() == 0 ) {
                        System.out.println( "rtReader.numDocs() == 0" );
                    }
                }
            }
            if( actualSegmentsToFlush.size() > 0 ) {
                IndexWriter.log.info( "actualSegmentsToFlush="+actualSegmentsToFlush );
            }
            report.applyDeletesDuration = applyDeletesTotalDuration;
            report.warmSortedFieldsDuration = warmSortedFieldsTotalDuration;
            report.writeLock1Duration = writeLock1Duration;
            report.writeLock2Duration = writeLock2Duration;
            return readerMap;
        } finally {
            getLatestRTReadersLock.unlock();
            if( IndexWriter.RT_VERBOSE == true ) {
                System.out.println( "getLatestRTReaders time="+( System.currentTimeMillis()-startTime )+" writeLock1Duration="+writeLock1Duration+" writeLock2Duration="+writeLock2Duration );
            }
        }
    }
    
    public static class WarmSortedFieldsTask implements Callable<Object>
    {
        final RTReader reader;
        
        public WarmSortedFieldsTask( RTReader reader )
        {
            this.reader = reader;
        }

        @Override
        public Object call() throws Exception
        {
            reader.warmSortedFields();
            return null;
        }
        
    }
    
    /**
     * The ApplyDeletes class is used to apply the deletes in the {@link BufferedUpdates} for the incoming rtInfo object.
     *
     */
    public class ApplyDeletes implements Callable<ApplyDeletesResult>
    {
        final RTInfo rtInfo;
        
        public ApplyDeletes( RTInfo rtInfo )
        {
            this.rtInfo = rtInfo;
        }

        @Override
        public ApplyDeletesResult call() throws Exception
        {
            // 1. apply term deletes
            DeleteCounterResult deleteCounterResult = applyTermDeletes( rtInfo.rtReader, rtInfo.dwptLiveDocs, rtInfo.dwptLiveDocs, rtInfo.updates );
            // 2. apply query deletes
            int numQueryDeleted = applyQueryDeletes( rtInfo.updates, rtInfo.rtReader, rtInfo.dwptLiveDocs, rtInfo.dwptLiveDocs );
            return new ApplyDeletesResult( rtInfo, deleteCounterResult, numQueryDeleted );
        }
    }
    
    
    public static class ApplyDeletesResult
    {
        public final RTInfo rtInfo;
        public final DeleteCounterResult deleteCounterResult;
        public final int numQueryDeleted;
        
        public ApplyDeletesResult( RTInfo rtInfo, DeleteCounterResult deleteCounterResult, int numQueryDeleted )
        {
            this.rtInfo = rtInfo;
            this.deleteCounterResult = deleteCounterResult;
            this.numQueryDeleted = numQueryDeleted;
        }
    }
    
    public final class FlushTaskStage1 implements Callable<FlushedSegment>
    {
        final DocumentsWriterPerThread dwpt;
        final RTReader publishableRTReader;
        
        public FlushTaskStage1( DocumentsWriterPerThread dwpt, RTReader publishableRTReader )
        {
            this.dwpt = dwpt;
            this.publishableRTReader = publishableRTReader;
        }
        
        @Override
        public FlushedSegment call() throws Exception
        {
            dwpt.lock.lock();
            try {
                return dwpt.flushRT( publishableRTReader );
            } finally {
                // Stage 1 only removes the name from runningFlushes; it leaves it in
                // submittedFlushes. Stage 2 clears both.
                runningFlushes.remove( dwpt.segmentInfo.name );
                dwpt.lock.unlock();
            }
        }
    }
    
    public final class FlushTaskStage2 implements Callable<FlushedSegment>
    {
        final DocumentsWriterPerThread dwpt;
        final RTReader publishableRTReader;
        
        public FlushTaskStage2( DocumentsWriterPerThread dwpt, RTReader publishableRTReader )
        {
            this.dwpt = dwpt;
            this.publishableRTReader = publishableRTReader;
            publishableRTReader.incRef();
        }
        
        @Override
        public FlushedSegment call() throws Exception
        {
            dwpt.lock.lock();
            // The byte count is read before flush2, so the flush2Bytes statistic records what the
            // DWPT held going into the flush.
            long dwptBytesUsed = dwpt.bytesUsed();
            try {
                runningFlushes.add( dwpt.segmentInfo.name );
                Set<String> createdFiles = new HashSet<String>();
                
                // A separate reader is used for flush2, and its reference is dropped in the inner
                // finally block whether flush2 succeeds or fails.
                RTReader rtReader = new RTReader( "FlushTaskStage2", publishableRTReader.perDocEntry, publishableRTReader.dwpt, (DefaultIndexingChain) publishableRTReader.dwpt.consumer, null, publishableRTReader.maxDoc() );
                FlushedSegment flushedSegment = null;
                try {
                    flushedSegment = dwpt.flush2( rtReader, createdFiles );
                    flushedSegment.createdFiles.addAll( createdFiles );
                } finally {
                    rtReader.decRef();
                }
                return flushedSegment;
            } finally {
                runningFlushes.remove( dwpt.segmentInfo.name );
                flush2Counter.incrementAndGet();
                flush2Bytes.addAndGet( dwptBytesUsed );
                // This releases the reference taken in the constructor, even when flush2 throws.
                publishableRTReader.decRef();
                submittedFlushes.remove( dwpt.segmentInfo.name );
                dwpt.lock.unlock();
            }
        }
    }

    public static class DWPTThreadState
    {
        public final DocumentsWriterPerThread dwpt; 

        public DWPTThreadState( DocumentsWriterPerThread dwpt )
        {
            this.dwpt = dwpt;
        }
    }


    private RTReader getPublishableRTReader( RTReader rtReader, MutableBits dwptLiveDocs ) throws IOException
    {
        int numDocs = rtReader.maxDoc();
        
        // When the live docs are RTMutableBits, numDocs is the count of set bits rather than
        // maxDoc. For example, 10 docs with 3 deleted gives numDocs 7.
        if( rtReader.dwpt.rtLiveDocs instanceof RTMutableBits ) {
            // use the count of this bitvector as the number of docs
            RTMutableBits bv = (RTMutableBits) rtReader.dwpt.rtLiveDocs;
            numDocs = bv.count();
            bitVectorCount.incrementAndGet();
        }
        MutableBits liveDocs = null;
        // The publishable reader gets its own live docs built from the snapshot. Later clears on
        // the DWPT's bits therefore do not change a reader that has already been published.
        if( dwptLiveDocs != null ) {
            liveDocs = rtReader.dwpt.codec.liveDocsFormat().newLiveDocs( dwptLiveDocs );
        }
        return new RTReader( "getPublishableRTReader", rtReader.perDocEntry, rtReader.dwpt, rtReader.indexingChain, liveDocs, numDocs );
    }
    

    /**
     * Update a document in the calling thread's DWPT. Any document matching
     * <code>delTerm</code> is deleted before the document is added.
     *
     * @param delTerm the term to identify the document being deleted
     * @param doc the document's fields and values
     * @param analyzer the analyzer used to tokenize the document
     *
     * @throws IOException if there is a low-level IO error
     * @throws AbortingException specific errors that cause the DWPT to be aborted.
     */
	public void updateDocument( Term delTerm, Iterable<? extends IndexableField> doc, Analyzer analyzer ) throws IOException, AbortingException
	{
	    // the read lock blocks this call while getLatestRTReaders holds the write lock
        lock.readLock().lock();
        try {
            DocumentsWriterPerThread dwpt = getThreadDWPT();
            dwpt.lock.lock();
            try {
                if( dwptLocalDeleteTerms == true ) {
                    final Short threadID = threadLocalID.get();
                    dwpt.id = threadID;
                    if( delTerm != null ) {
                        delTerm.dwptID = threadID;
                    }
                }
                dwpt.updateDocument( doc, analyzer, delTerm );
                // After the doc limit is reached, the DWPT is retired. It is marked inactive,
                // detached from this thread and kept in completedDWPTs until the next reader
                // refresh flushes it or closes it.
                if( dwpt.getNumDocsInRAM() >= MAXDOCS_PER_DWPT ) {
                    dwpt.active = false;
                    if( IndexWriter.RT_VERBOSE == true ) {
                        System.out.println( "numdocs > "+MAXDOCS_PER_DWPT+"="+dwpt.getNumDocsInRAM() );
                    }
                    IndexWriter.log.info( "maxnumdocs > "+MAXDOCS_PER_DWPT+"="+dwpt.getNumDocsInRAM() );
                    final Thread curThread = Thread.currentThread();
                    perThreadDWPTMap.remove( curThread );
                    completedDWPTs.put( dwpt.segmentInfo.name, new DWPTThreadState( dwpt ) );
                }
            } finally {
                dwpt.lock.unlock();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Adds a block of documents to the calling thread's DWPT, replacing any
     * docs matching the specified term.
     *
     * @param delTerm the term to identify the document being deleted
     * @param docs Iterable of documents to index
     * @param analyzer the analyzer used to tokenize the documents
     *
     * @throws IOException if there is a low-level IO error
     * @throws AbortingException specific errors that cause the DWPT to be aborted.
     */
	public void updateDocuments( final Term delTerm, final Iterable<? extends Iterable<? extends IndexableField>> docs, final Analyzer analyzer ) throws IOException, AbortingException
	{
	    // the read lock blocks this call while getLatestRTReaders holds the write lock
        lock.readLock().lock();
        try {
            DocumentsWriterPerThread dwpt = getThreadDWPT();
            dwpt.lock.lock();
            try {
                // Iterables.size walks docs once to count them, so docs must be iterable more than
                // once because updateDocuments walks it again.
                int numDocs = Iterables.size( docs );
                // retire the DWPT once this block would reach the per-DWPT doc limit
                if( dwpt.getNumDocsInRAM() + numDocs >= MAXDOCS_PER_DWPT ) {
                    dwpt.active = false;
                    if( IndexWriter.RT_VERBOSE == true ) {
                        System.out.println( "numdocs > "+MAXDOCS_PER_DWPT+"="+dwpt.getNumDocsInRAM() );
                    }
                    final Thread curThread = Thread.currentThread();
                    perThreadDWPTMap.remove( curThread );
                    completedDWPTs.put( dwpt.segmentInfo.name, new DWPTThreadState( dwpt ) );
                }
                if( dwptLocalDeleteTerms == true ) {
                    final Short threadID = threadLocalID.get();
                    dwpt.id = threadID;
                    if( delTerm != null ) {
                        delTerm.dwptID = threadID;
                    }
                }
                dwpt.updateDocuments( docs, analyzer, delTerm );
            } finally {
                dwpt.lock.unlock();
            }
        } finally {
            lock.readLock().unlock();
        }
    }
	
	public void deleteDocuments(Query... queries) throws IOException
	{

        // Query deletes are serialised with each other by deleteLock; term deletes do not take it.
        deleteLock.lock();
        try {
            lock.readLock().lock();
            try {
                // The queue is read once into a local under the read lock, so the delete lands in
                // the session that is current during this call.
                DocumentsWriterDeleteQueue session = sessionDeleteQueue;
                session.addDelete(queries);
                deletesSinceLastGetReader.incrementAndGet();
            } finally {
                lock.readLock().unlock();
            }
        } finally {
            deleteLock.unlock();
        }
	}
	
	final AtomicInteger deletesSinceLastGetReader = new AtomicInteger();
	final ReentrantLock deleteLock = new ReentrantLock();
	
	public void deleteDocuments(Term... terms) throws IOException
	{
        lock.readLock().lock();
        try {
            DocumentsWriterDeleteQueue session = sessionDeleteQueue;
            session.addDelete(terms);
            deletesSinceLastGetReader.incrementAndGet();
        } finally {
            lock.readLock().unlock();
        }
	}
	
    private DocumentsWriterPerThread getThreadDWPT() throws IOException
    {
        DocumentsWriterPerThread dwpt;
        lock.readLock().lock();
        try {
            try {
                Thread curThread = Thread.currentThread();
                dwpt = perThreadDWPTMap.get( curThread );
                // an inactive dwpt is removed from the map so that a new one is created below
                if( dwpt != null &&
                    dwpt.active == false ) {
                    dwpt = null;
                    perThreadDWPTMap.remove( curThread );
                }
                if( dwpt == null ) {
                    // The new DWPT starts on the current session queue, and it is registered in
                    // indexingDWPTMap so the next refresh picks it up.
                    DocumentsWriterPerThread newDWPT = writer.createDocumentsWriterPerThread( sessionDeleteQueue );
                    perThreadDWPTMap.put( curThread, newDWPT );
                    dwpt = newDWPT;
                    indexingDWPTMap.put( dwpt.segmentInfo.name, new RTIndexing.DWPTThreadState( dwpt ) );
                }
            } catch( Exception ex ) {
                throw new IOException( ex );
            }
        } finally {
            lock.readLock().unlock();
        }
        return dwpt;
    }
    
    public static class DeleteCounterResult
    {
        public final int dwptTermThreadDeletesMatching;
        
        public final int dwptTermThreadDeletesSkipped;
        
        public final int numTermsDeletedSeen;
        
        public final int numTermsDeletedFound;
        
        public final int numDeleted;
        
        public DeleteCounterResult( int dwptTermThreadDeletesMatching, int dwptTermThreadDeletesSkipped, int numTermsDeletedSeen, int numTermsDeletedFound, int numDeleted )
        {
            this.dwptTermThreadDeletesMatching = dwptTermThreadDeletesMatching;
            this.dwptTermThreadDeletesSkipped = dwptTermThreadDeletesSkipped;
            this.numTermsDeletedSeen = numTermsDeletedSeen;
            this.numTermsDeletedFound = numTermsDeletedFound;
            this.numDeleted = numDeleted;
        }
    }
    
    /**
     * Returns null when the reader has no postings or the field is absent. Callers skip the term
     * in that case.
     */
    private static TermsEnum getTermsEnum( String field, RTReader reader ) throws IOException
    {
        Fields fields = reader.fields();
        if( fields == null ) {
            return null;
        }
        Terms terms = fields.terms( field );
        if( terms == null ) {
            return null;
        }
        return terms.iterator();
    }
    
    private DeleteCounterResult applyTermDeletes( RTReader rtReader, MutableBits liveDocs, MutableBits existingLiveDocs, BufferedUpdates updates ) throws IOException
    {
        int numDeleted = 0;
        PostingsEnum docs = null;
        String currentField = null;
        TermsEnum te = null;
        int dwptTermThreadDeletesMatching = 0;
        int dwptTermThreadDeletesSkipped = 0;
        int numTermsDeletedSeen = 0;
        int numTermsDeletedFound = 0;
        for( Entry<Term, Integer> entry : updates.terms.entrySet() ) {
            final Term term = entry.getKey();
            if( dwptLocalDeleteTerms == true ) {
                // Terms left at NO_DWPT_NARROW_NOT_UPDATE are plain deletes and apply to every
                // DWPT. A term stamped with a thread id comes from an update and is applied only
                // to the DWPT stamped with that same id.
                if( term.dwptID != NO_DWPT_NARROW_NOT_UPDATE ) {
                    // we are dealing with an actual update term, not a delete.
                    if( rtReader.dwpt.id != term.dwptID ) {
                        dwptTermThreadDeletesSkipped++;
                        continue;
                    }
                    dwptTermThreadDeletesMatching++;
                }
            }
            // The TermsEnum is reused while consecutive terms share a field. A null enum, meaning
            // the field is missing, also forces a new lookup for the next term, because the else
            // branch runs again.
            if( currentField != null && te != null ) {
                // only look up a new TermsEnum when the field changes
                if( !currentField.equals( entry.getKey().field() ) ) {
                    te = getTermsEnum( entry.getKey().field(), rtReader );
                    currentField = entry.getKey().field();
                }
            } else {
                // memoize it
                currentField = entry.getKey().field();
                te = getTermsEnum( entry.getKey().field(), rtReader );
            }
            // The field has no terms in this reader, so this term can match nothing here.
            if( te == null ) {
                continue;
            }
            numTermsDeletedSeen++;
            boolean found = te.seekExact( entry.getKey().bytes() );
            if( !found ) {
                continue;
            }
            numTermsDeletedFound++;
            docs = te.postings( docs );
            while( true ) {
                final int docID = docs.nextDoc();
                if( docID == DocIdSetIterator.NO_MORE_DOCS ) {
                    break;
                }
                // only docs added before the delete term are affected
                if( docID >= entry.getValue() ) {
                    continue;
                }
                // skip already deleted docIDs so we don't double count deletes
                if( existingLiveDocs == null || existingLiveDocs.get( docID ) ) {
                    if( liveDocs instanceof RTMutableBits ) {
                        RTMutableBits bv = (RTMutableBits) liveDocs;
                        // getAndClear reports whether the bit was still set, so a doc that was
                        // already cleared is not counted twice.
                        if( bv.getAndClear( docID ) == true ) {
                            numDeleted++;
                        }
                    } else {
                        liveDocs.clear( docID );
                        numDeleted++;
                    }
                }
            }
        }
        return new DeleteCounterResult( dwptTermThreadDeletesMatching, dwptTermThreadDeletesSkipped, numTermsDeletedSeen, numTermsDeletedFound, numDeleted );
    }
    
    // applies the buffered query deletes to the reader and returns the number of deleted docs
    private static int applyQueryDeletes( BufferedUpdates updates, RTReader reader, MutableBits liveDocs, MutableBits existingLiveDocs ) throws IOException
    {
        int numDeleted = 0;
        for( Entry<Query, Integer> entry : updates.queries.entrySet() ) {
            Query query = entry.getKey();
            int limit = entry.getValue();
            LeafReaderContext readerContext = reader.getContext();
            DocIdSetIterator it = null;
            // execute the query against a single reader
            IndexSearcher searcher = new IndexSearcher( reader );
            // turn the query cache off as this in-RAM data is short lived anyway
            searcher.setQueryCache( null );
            // needsScores is false
            Weight weight = searcher.createNormalizedWeight( query, false );
            Scorer scorer = weight.scorer( readerContext );
            if( scorer != null ) {
                it = scorer.iterator();
                while( true ) {
                    int doc = it.nextDoc();
                    // NO_MORE_DOCS is Integer.MAX_VALUE, so it always reaches the limit and ends
                    // the loop. Only docs numbered below the limit recorded with the query are
                    // deleted, so a query never hits docs added after it.
                    if( doc >= limit ) {
                        break;
                    }
                    // just a little caution so we don't double count deletes
                    if( existingLiveDocs == null || existingLiveDocs.get( doc ) ) {
                        liveDocs.clear( doc );
                        numDeleted++;
                    }
                }
            }
        }
        return numDeleted;
    }
    
}
