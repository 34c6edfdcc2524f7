/*
 * Defines the base of the risk-model commands: it validates the database settings and model
 * parameters, then drives a fixed lifecycle of subclass steps and records the outcome on the
 * command context. The constructor casts the generic parameters to BaseRMMCommandParameters and
 * builds the error-message prefix that later error reports reuse. executeAbstract calls
 * validateAbstract, which hands its result back only through lifecycleContinue, and then runs
 * preProcess, process, persist and postPersist, each only if the one before it succeeded.
 * Validation checks the database properties first and then runs either the fundamental or the
 * statistical validator, chosen by the runtime type of the parameters. A static testing flag is
 * shared by every instance in the JVM.
 */
package com.teltavo.rmm.command;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.command.ICommandParameters;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.rmm.util.RMMCommandFundamentalModelParamsValidator;
import com.teltavo.rmm.util.RMMCommandStatisticalModelParamsValidator;
import com.teltavo.utils.ElapsedTime;
import com.google.common.base.Preconditions;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public abstract class AbstractRMMCommand extends AbstractCommand<Void>
{
    
    public final static String PERIOD_ENTITY_DATA = "PeriodEntityData";
    public final static String PERIOD_SUMMARY_DATA = "PeriodSummaryData";
    private static final Logger LOG = Logger.getLogger(AbstractRMMCommand.class);
    
    /**
     * Static, so setting it from any caller affects every command in the JVM; in this class it is
     * read only through isTestingMode.
     */
    private static boolean testMode = false;
    
    protected final DataSourceProperties dataSrcProperties;
    protected final BaseRMMCommandParameters params;
    protected final TaskInstance taskInstance;
    protected String internalErrorMessage;
    
    /**
     * Written by validateAbstract and read by executeAbstract straight after, so it carries the
     * validation result between the two calls.
     */
    boolean lifecycleContinue;

    public AbstractRMMCommand( String name, TaskInstance taskInstance, ICommandParameters params, DataSourceProperties dsp )
    {
        super( name, taskInstance.getName(), params );
        Preconditions.checkArgument( name != null, "Name cannot be null" );
        Preconditions.checkArgument( params != null, "Params cannot be null" );
        Preconditions.checkArgument( dsp != null, "DataSourceProperties cannot be null" );
        // Throws ClassCastException if the caller passed parameters of any other type.
        this.params = (BaseRMMCommandParameters)params;
        this.dataSrcProperties = dsp;
        this.taskInstance = taskInstance;
        // Used as the prefix in both getFullErrorMessage overloads, so every error text names the
        // risk model being built.
        this.internalErrorMessage = "An error occurred generating risk model " + this.params.getCustomRiskModelName();
    }
    
    @Override
    protected void validateAbstract( ICommandContext<Void> commandContext )
    {
        if ( params == null )
        {
            broadcastEvent( eventFactory.getValidationWarningEvent( null, "Parameters are required." ) );
            lifecycleContinue=false;
        }
        else if ( !validateParameters() )
        {
            lifecycleContinue=false;
        }
        else
        {
            broadcastEvent( eventFactory.getValidationInfoEvent( null, "Validation succeeded - " + getPurposeMessage() ) );
            lifecycleContinue=true;
        }
        
    }
    
    @Override
    protected boolean executeAbstract( ICommandContext<Void> commandContext )
    {
        RMMCommandContext rmmContext = (RMMCommandContext)commandContext;
        boolean executeResult=false;

        // Validation reports its result only through lifecycleContinue; on failure the method
        // returns before any step runs and before the context status is set.
        validateAbstract( rmmContext );
        if ( !lifecycleContinue )
        {
            return false;
        }
        
        long start = System.currentTimeMillis();
        String message = "Command " + getName() + " started.";
        LOG.debug( message );
        
        // All subclasses should override preProcess().
        executeResult = preProcess( rmmContext );
        // postProcess runs whenever preProcess succeeded, even if process, persist or postPersist
        // fail, and its result is ignored; if preProcess fails, neither postProcess nor the finish
        // log runs.
        if ( executeResult )
        {
            executeResult = process( rmmContext );
            if ( executeResult )
            {
                executeResult = persist( rmmContext );
                if ( executeResult )
                {
                    executeResult = postPersist( rmmContext );
                }
            }
            LOG.debug( "Command Finished" );
            postProcess( rmmContext );
        }

        long end = System.currentTimeMillis();
        message = "Command " + getName() + " completed (overall duration:"
                  + ElapsedTime.toString( start, end ) + ").";
        LOG.info( message );

        // Status follows the last step that ran: for example, preProcess true and process false
        // leave executeResult false, so the status is FAILURE.
        if ( executeResult )
        {
            rmmContext.setStatus( ICommandContext.Status.SUCCESS );
        }
        else {
            rmmContext.setStatus( ICommandContext.Status.FAILURE );
        }

        return executeResult;
    }
    
    // Child commands implement these lifecycle steps.
    protected abstract boolean preProcess( RMMCommandContext rmmContext );
    protected abstract boolean process( RMMCommandContext rmmContext );
    protected abstract boolean postProcess( RMMCommandContext rmmContext );
    protected abstract boolean persist( RMMCommandContext rmmContext );
    protected abstract boolean postPersist( RMMCommandContext rmmContext );
    
    /**
     * Common validation methods. In general all RMMCommands need an input database,
     * so that belongs here. Specific sub-types will extend this. The name is
     * callback named so sub-classes can call common methods without worrying about
     * method name collisions
     * 
     * @return true if validation succeeds
     */
    protected boolean validateParameters()
    {
        // Database settings are checked first, so model parameters are never validated against a
        // missing connection. Any parameter object that is not the fundamental type goes to the
        // statistical validator, which casts it.
        if ( ! validateDatabaseParameters() )
        {
            return false;
        } else if ( params instanceof RMMCommandFundamentalModelParameters )
        {
            if ( !validateFundamentalModelParameters())
            {
                return false;
            }
        }
        else // validate statistical model parameters
        {
            if ( !validateStatisticalModelParameters())
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Stops at the first missing value, so one call reports at most one database error. Only null
     * is rejected; an empty string passes.
     */
    private boolean validateDatabaseParameters()
    {
        if ( this.dataSrcProperties.getUrl() == null )
        {
            return reportValidationError( "Database URL must be set." );
        }
        if ( this.dataSrcProperties.getDriver() == null )
        {
            return reportValidationError( "Database driver must be set." );
        }
        if ( this.dataSrcProperties.getUser() == null )
        {
            return reportValidationError( "Database user must be set." );
        }
        if ( this.dataSrcProperties.getPass() == null )
        {
            return reportValidationError( "Database password must be set." );
        }
        
        return true;
    }
    
    private boolean validateFundamentalModelParameters()
    {
        List<String> errs = RMMCommandFundamentalModelParamsValidator.validateAll( (RMMCommandFundamentalModelParameters)params);
        return reportValidationError( errs );
    }
    
    private boolean validateStatisticalModelParameters()
    {
        List<String> errs = RMMCommandStatisticalModelParamsValidator.validateAll( (RMMCommandStatisticalModelParameters)params);
        return reportValidationError( errs );
    }
    
    /**
     * A null or empty list counts as success. Otherwise every error is logged and broadcast, not
     * just the first, and the result is false.
     */
    private boolean reportValidationError( List<String> errors )
    {
        if ( CollectionUtils.isEmpty( errors ) )
        {
            return true;
        }

        for ( String error : errors )
        {
            reportValidationError( error );
        }
        
        return false;
    }

    /**
     * Always returns false so callers can write "return reportValidationError(...)" in one line.
     */
    private boolean reportValidationError( String errMsg )
    {
        LOG.error( errMsg );
        eventHandler.broadcastEvent( eventFactory.getValidationErrorEvent( null, errMsg ) );
        return false;
    }
    
    /**
     * Matching ignores case, so "DATERANGE" gives true; a null style gives false for all three
     * helpers.
     */
    public static boolean isDateRange( String historyStyle )
    {
        return "dateRange".equalsIgnoreCase( historyStyle );
    }
    
    public static boolean isCatchUp( String historyStyle )
    {
        return "catchUp".equalsIgnoreCase( historyStyle );
    }
    
    public static boolean isFullHistory( String historyStyle )
    {
        return "fullHistory".equalsIgnoreCase( historyStyle );
    }
    
    public static void unsetTestingMode()
    {
        testMode = false;
    }

    public static void setTestingMode()
    {
        testMode = true;
    }
    
    public static boolean isTestingMode()
    {
         return testMode;
    }
    
    public IDataController getDataController() throws ValidationException
    {
        // Passes the user and password that validateDatabaseParameters required to be non-null.
        return DataControllerFactory.getInstance( dataSrcProperties, dataSrcProperties.getUser(), dataSrcProperties.getPass() );
    }
    
    protected String getFullErrorMessage( Exception e )
    {
        // For a model named "Growth" and an exception message "bad url", this gives "An error
        // occurred generating risk model Growth - bad url".
        return internalErrorMessage + " - " + e.getMessage(); 
    }
    
    protected String getFullErrorMessage( String msg )
    {
        return internalErrorMessage + " - " + msg; 
    }
    
    /**
     * Broadcasts a chain error event and logs the failure, then rethrows, so the caller still has
     * to handle the ValidationException.
     */
    protected IDataController getDC() throws ValidationException
    {
        IDataController dc = null;
        try {
            dc = getDataController();
        } catch (ValidationException e) {
            broadcastEvent( eventFactory.getChainGeneralErrorEvent( getFullErrorMessage( e ) ) );
            LOG.error( "Exception occurred getting a DataController", e );
            throw e;
        }
        return dc;
    }
    
}
