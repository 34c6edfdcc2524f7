package com.teltavo.rmm.command;

import com.teltavo.command.CommandContext;
import com.teltavo.command.ICommandContext;

/**
 * This is pretty much an empty object. CommandContexts are used to pass data between Commands. In the case of
 * UpdateRiskModelMedian there is no data to pass to downstream commands, so although the library mandates we use
 * a CommandContext, we aren't in practice. We sub-class the CommandContext so it has a meaningful name :)
 */
public class RMMCommandContext extends CommandContext<Void>
{

    /**
     * After the base clear, the status returns to UNKNOWN so a reused context does not keep an
     * earlier SUCCESS or FAILURE.
     */
    @Override
    public void clear()
    {
        super.clear();
        this.setStatus( ICommandContext.Status.UNKNOWN );
    }

}
