package com.teltavo.taskcommander.component;

import com.teltavo.attribution.jobs.FactorPAParameters;
import com.teltavo.attribution.jobs.RAParameters;
import com.teltavo.attribution.jobs.ReturnsPAParameters;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.derby.command.chain.TeltavoDataImporterParameters;
import com.teltavo.datapump.importer.derby.command.chain.BulkTeltavoDataImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSingleFormatParameters;
import com.teltavo.datapump.importer.flatfile.command.MultiCompositeImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.PortfolioImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.chain.BulkImporterParameters;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskType;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.rmm.command.RMMCommandFundamentalModelParameters;
import com.teltavo.rmm.command.RMMCommandStatisticalModelParameters;
import com.teltavo.taskcommander.internal.util.TaskPropertiesUtil;
import com.teltavo.timeseries.TSParameters;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Moves tasks between the database and properties form, and deletes them by name and type.
 */
public class TaskImporterExporter {
    private static final Logger LOG = Logger.getLogger(TaskImporterExporter.class);
    private final IDataController dataController;

    public TaskImporterExporter(IDataController dataController)
    {
        this.dataController = dataController;
    }

    /**
     * Exports task data to a file with the given directory path 
     * @param name the name of the task to export
     * @param taskType the type of the task to export
     * @param baseDirPath the base directory for the file
     * @return the path of the output file
     */
    public String exportTask(@Nullable String name, @Nullable ITaskType taskType, @Nullable String baseDirPath) 
    {
        // Every matching task is written, so an ambiguous name exports all matches rather than
        // failing.
        Set<Task> tasks = dataController.getTasks(name, taskType, false);
        return TaskPropertiesUtil.createPropertiesFileFromTasks(tasks, baseDirPath);
    }

    /**
     * Exports task data to a string
     * @param name the name of the task to export
     * @param taskType the type of the task to export
     * @return String containing exported tasks
     */
    public String exportTaskAsString(@Nullable String name, @Nullable ITaskType taskType)
    {
        Set<Task> tasks = dataController.getTasks(name, taskType, false);
        // A string export needs exactly one match; zero or several throw IllegalStateException
        // with a message saying which case applies.
        if(tasks.size() != 1) {
            String erroMessage = null;
            if(tasks.isEmpty() && taskType == null) {
                erroMessage = String.format("Could not find task '%s' to export", name);
            } else if(tasks.isEmpty()) {
                erroMessage = String.format("Could not find task '%s' of type '%s' to export", name, taskType);                
            } else {
                StringBuffer error = null;
                // The message lists each matching task's type name, so two matches read "Task
                // types are: A, B." before the hint is appended.
                for(Task task : tasks) {
                    if(error == null) {
                        error = new StringBuffer(150);
                        error.append("There is more than one task with the name "); 
                        error.append(name);
                        error.append(". Task types are: ");
                        error.append(task.getType().getName());
                    } else { 
                        error.append(", "); error.append(task.getType().getName());
                    }
                }
                error.append(". Use -t TASK_TYPE NAME to specify which task you want to export.");
                erroMessage = error.toString();
            }
            throw new IllegalStateException(erroMessage);
        }
        Task task = tasks.iterator().next();
        return TaskPropertiesUtil.createPropertiesStringFromTask(task);
    }
    
    /**
     * Deletes the given task from database
     * @param name the name of the task to be deleted
     * @param taskType the type of the task to be deleted
     */
    public void deleteTask(@Nullable String name, @Nullable ITaskType taskType) 
    {
        Set<Task> tasks = dataController.getTasks(name, taskType, false);
        // Missing and ambiguous cases both throw DataException before anything is deleted, so at
        // most one task is ever removed.
        if (tasks.isEmpty()) {
            String message = String.format("Could not find task for name '%s' and type '%s'", name, taskType);
            LOG.warn(message);
            throw new DataException(message);
        }

        if (tasks.size() > 1) {
            String message = String.format("Found more than one task for the given name '%s' and the given task type '%s'", name, taskType);
            LOG.error(message);
            throw new DataException(message);
        }

        Task task = tasks.iterator().next();
        dataController.deleteTask(task);
    }

    /**
     * Imports the given task without validating it
     * 
     * @param propsFile cannot be null, must contain a valid {@link Task}
     * @return collection of imported {@link Task}'s
     */
    public Collection<Task> importTask(String propsFile)
    {
        return importTask(false, propsFile);
    }

    /**
     * Imports the given task from its properties file
     * 
     * @param doValidateTask if true, will perform basic checks of the parameters, but not check valid constraint or database values
     * @param propsFile File in properties file format containing {@link Task}
     * @return collection of imported {@link Task}'s
     */
    public Collection<Task> importTask(boolean doValidateTask, String propsFile)
    {
        Collection<Task> tasks = TaskPropertiesUtil.createTasksFromPropertiesFile(propsFile);
        // Each task is validated right before it is saved, so a failing task stops the loop after
        // earlier tasks from the same file have already been saved.
        for(Task task : tasks) {
            if(doValidateTask) {
                validateTask(task);
            }
            dataController.saveTask(task);
        }
        return tasks;
    }

    /**
     * Checks every key against the setters of the parameter classes for the task's type, collects
     * all problems and throws a single IllegalArgumentException joining them with line separators.
     */
    private void validateTask(Task task)
    {
        List<String> problems = new ArrayList<String>();

        // These are part of the Task, but are not class parameters.
        Set<String> ignore = new HashSet<String>();
        ignore.add("RISKMODELTYPE");
        ignore.add("REPORTTASKID");
        ignore.add("REPORTDIR");
        ignore.add("TASKINSTANCE");
        ignore.add("STARTTIME");
        ignore.add("IMPORTFILETYPE");

        Map<String, Class> setters = getSettersForTask(task, problems);

        for(String key : task.getKeyNames() ) {
            // Keys are compared in upper case because getSetters stores upper-cased property
            // names, so "startDate" matches setStartDate.
            if(setters.containsKey(key.toUpperCase())) {
                if(!valueMatchesClass(task.get(key), setters.get(key.toUpperCase()))) {
                    problems.add(String.format("Invalid parameter value: value '%s' for parameter '%s' is not valid for type '%s'", task.get(key), key, setters.get(key.toUpperCase()))); 
                }
            } else {
                // Keys in the ignore set only log a warning; any other unknown key becomes a
                // problem.
                if(ignore.contains(key.toUpperCase())) {
                    LOG.warn(String.format("Ignoring unrecognized parameter: '%s' for task type '%s'.", key, task.getType()));
                } else {
                    // Unknown parameter name is a big problem! We add this to problems, not warnings.
                    StringBuffer suggestions = new StringBuffer("");
                    for(String setter : setters.keySet()) {
                        // Any setter name within an edit distance of 9 from the key is offered as
                        // a suggestion, printed in lower case.
                        if(StringUtils.getLevenshteinDistance(setter.toUpperCase(), key.toUpperCase()) < 10) {
                            suggestions.append("  "); suggestions.append(setter.toLowerCase());
                        }
                    }
                    problems.add(String.format("Unrecognized parameter name: '%s' for task type '%s'.\n  Possible solutions: %s", key, task.getType(), suggestions.toString()));
                }
            }
        }
        if(!problems.isEmpty()) {
            throw new IllegalArgumentException(StringUtils.join(problems, System.getProperty("line.separator")));
        }
    }

    /**
     * Unknown task types and unknown risk model types are reported through problems and leave the
     * map empty, so no key of such a task matches a setter.
     */
    private Map<String, Class> getSettersForTask(Task task, List<String> problems)
    {
        Map<String, Class> setters = new HashMap<String, Class>();
        Collection<String> taskKeys = task.getKeyNames();

        if(task.getType().equals(TaskType.IMPORT_TELTAVO_DATA)) {
            // The second putAll wins on a shared property name, so the later class's parameter
            // type is the one checked.
            setters = getSetters(BulkTeltavoDataImporterParameters.class);
            setters.putAll(getSetters(TeltavoDataImporterParameters.class));
        } else if(task.getType().equals(TaskType.IMPORT_PORTFOLIO_DATA)) {
            setters = getSetters(BulkImporterParameters.class);
            setters.putAll(getSetters(PortfolioImporterParameters.class));
        } else if(task.getType().equals(TaskType.IMPORT_ATTRIBUTE_DATA)) {
            setters = getSetters(BulkImporterParameters.class);
            setters.putAll(getSetters(AttributeImporterSingleFormatParameters.class));
        } else if(task.getType().equals(TaskType.IMPORT_COMPOSITE_DATA)) {
            setters = getSetters(BulkImporterParameters.class);
            setters.putAll(getSetters(MultiCompositeImporterParameters.class));
        } else if(task.getType().equals(TaskType.RISK_ANALYSIS)) {
            setters = getSetters(TSParameters.class);
            setters.putAll(getSetters(RAParameters.class));
        } else if(task.getType().equals(TaskType.REPORT)) {
            setters = getSetters(ReportSettingsParameters.class);
        } else if(task.getType().equals(TaskType.PERFORMANCE_ATTRIBUTION_FACTOR)) {
            setters = getSetters(TSParameters.class);
            setters.putAll(getSetters(FactorPAParameters.class));
        } else if(task.getType().equals(TaskType.PERFORMANCE_ATTRIBUTION_RETURNS)) {
            setters = getSetters(TSParameters.class);
            setters.putAll(getSetters(ReturnsPAParameters.class));
        } else if(task.getType().equals(TaskType.RISK_MODEL_MACHINE)) {
            // The riskmodeltype key is found case-insensitively, but its value must be exactly
            // FUNDAMENTAL or STATISTICAL in upper case.
            if("FUNDAMENTAL".equals(task.get(caseMapper("riskmodeltype", taskKeys)))) {
                setters = getSetters(RMMCommandFundamentalModelParameters.class);
            } else if("STATISTICAL".equals(task.get(caseMapper("riskmodeltype", taskKeys)))) {
                setters.putAll(getSetters(RMMCommandStatisticalModelParameters.class));
            } else {
                problems.add(String.format("Unknown riskModelType, '%s'", task.get(caseMapper("riskmodeltype", taskKeys))));
            }
        } else {
            problems.add(String.format("Unknown tasktype: '%s'", task.getType()));
        }
        return setters;
    }


    /**
     * Check if the value would be converted to the correct type by the setters.
     */
    private boolean valueMatchesClass(String value, Class clazz)
    {
        // Primitive and boxed forms are both accepted because setter parameters may use either.
        if(clazz.equals(Integer.TYPE) || clazz.equals(Integer.class)) {
            try {
                Integer.parseInt(value);
            } catch(NumberFormatException nfe) {
                return false;
            }
        } else if(clazz.equals(Boolean.TYPE) || clazz.equals(Boolean.class)) {
            try {
                // Accepted values are true, false and null in any case; anything else makes
                // BooleanUtils throw.
                BooleanUtils.toBooleanObject(value.toLowerCase(), "true", "false", "null");
            } catch(IllegalArgumentException e) {
                return false;
            }
        } else if (clazz.equals(LocalDate.class)) {
            // Dates must follow yyyy-MM-dd: a four-digit year, then month and day, separated by
            // hyphens.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
            try {
                fmt.parseDateTime(value);
            } catch(IllegalArgumentException e) {
                return false;
            }
        } else if(clazz.equals(Long.TYPE) || clazz.equals(Long.class)) {
            try {
                Long.parseLong(value);
            } catch(NumberFormatException nfe) {
                return false;
            }
        } else if(clazz.equals(Double.TYPE) || clazz.equals(Double.class)) {
            try {
                Double.parseDouble(value);
            } catch(NumberFormatException nfe) {
                return false;
            }
        } else if (clazz.isEnum()) {
            for(Object o : clazz.getEnumConstants()) {
                // Enum values match case-insensitively against toString, not against the
                // constant's name.
                if(clazz.cast(o).toString().equalsIgnoreCase(value)) {
                    return true;
                }
            }
            return false;
        } else if (clazz.equals(String.class)) {
            return true;
        } else {
            // Types with no check here pass, with only a warning logged.
            LOG.warn(String.format("Don't know how to check if '%s' is of type '%s', so assuming it is valid for now.", value, clazz.getName()));
        }
        return true;
    }

    /**
     * Utility routine that maps the given word to the version of it contained within the given Collection,
     * ignoring case.
     * 
     * @param target word to find the matching key for
     * @param keys to search through for a case-insensitive match
     * @return the matching key, or target itself if none matches
     */
    private String caseMapper(String target, Collection<String> keys)
    {
        for(String s : keys) {
            if(target.equalsIgnoreCase(s)) {
                return s;
            }
        }
        return target;
    }


    /**
     * Identifies the setters for a particular class.
     * 
     * @param clazz The class to get the setters for
     * @return map of upper-cased property names to the setter parameter types
     */
    private Map<String, Class> getSetters(Class clazz)
    {
        Map<String, Class> m = new HashMap<String, Class>();
        
        Method[] methods = clazz.getMethods();
        for(Method method : methods) {
            if(isSetter(method)) {
                // Strips the "set" prefix, so setReportDir is stored as REPORTDIR with its single
                // parameter type.
                m.put(method.getName().substring(3).toUpperCase(), method.getParameterTypes()[0]);
            }
        }

        return m;
    }

    public static boolean isSetter(Method method)
    {
        // Any public method whose name starts with "set" and takes one parameter counts, including
        // inherited ones, because getMethods also returns public superclass methods.
        if(!method.getName().startsWith("set")) {
            return false;
        }
        if(method.getParameterTypes().length != 1) {
            return false;
        }
        return true;
    }
}
