/*
 * Exports tasks to Java properties files and imports them back. On export each task becomes one
 * file of key=value lines: the task data, plus its type, name and description under reserved keys.
 * On import those reserved keys are matched without regard to case and pulled out to rebuild the
 * task's name, type and description, and every other entry becomes task data. A path of "-" makes
 * the import read standard input instead of a file.
 */
package com.teltavo.taskcommander.internal.util;

import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskType;
import com.teltavo.utils.ConfigurationUtils;
import com.teltavo.utils.StringInterpolator;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;

public final class TaskPropertiesUtil {

    public final static String TASK_TYPE_NAME_TASK_DATA_KEY = "taskType";
    public static final String TASK_NAME = "taskName";
    public static final String TASK_DESCRIPTION = "taskDescription";    
    
    private TaskPropertiesUtil() {
        
    }
    
    /**
     * Create properties files from tasks. One per task.
     * 
     * @return the folder path where the properties files have been created
     */
    public static String createPropertiesFileFromTasks(Collection<Task> tasks, @Nullable String baseDirPath) {
        // Empty input gives null and one task gives that file's absolute path. Several tasks give
        // the directory of the last file written; all files share baseDirPath, so that is the
        // directory for all of them.
        if (tasks.isEmpty()) {
            return null;
        }
        if (tasks.size() == 1) {
            return createPropertiesFileFromTask(tasks.iterator().next(), baseDirPath);
        }
       
        String fileName = null;
        for (Task task : tasks) {
            fileName = createPropertiesFileFromTask(task, baseDirPath);
        }
        
        return new File(fileName).getParent();
    }

    /**
     *  Creates one properties file from a task. The file is created in the path {@param baseDirPath}.
     * 
     * @param task
     * @return the exported filename
     */
    public static String createPropertiesFileFromTask(Task task, String baseDirPath) {
        // Characters that Windows file names forbid are stripped from the task name, so a/b:c
        // becomes abc. The millisecond timestamp keeps repeated exports of one task apart. Without
        // baseDirPath the file lands in the working directory.
        String filename = task.getName().replaceAll("[\\\\/:*?\"<>|]*", "") + "_" + task.getType().getName() + "_" + System.currentTimeMillis() + ".properties";
        if (baseDirPath != null) {
            filename = StringInterpolator.resolve(baseDirPath) + File.separator + filename;
        }
        
        if (baseDirPath != null) {
            // Missing directories are created here; if that fails, createNewFile below throws an
            // IOException, which becomes a DataException.
            String path = StringInterpolator.resolve(baseDirPath);
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }     
        }
        
        File taskFile = new File(filename);
        try {
            // createNewFile never overwrites, so an existing file with the same name raises a
            // DataException.
            if (taskFile.createNewFile()) {
                String s = createPropertiesStringFromTask(task);
                FileUtils.writeStringToFile(taskFile, s);
            } else {
                throw new DataException("Error creating task properties file " + taskFile.getAbsolutePath() + ". File exists already.");
            }
        } catch (IOException e) {
            throw new DataException("Error creating task properties file", e);
        }

        return taskFile.getAbsolutePath();
    }
    
    public static String createPropertiesStringFromTask(Task task) {
        // Adds the reserved keys to the task itself when they are absent, so the task passed in is
        // changed. Values already stored under those keys are kept.
        if (!task.containsKey(TASK_TYPE_NAME_TASK_DATA_KEY)) {
            task.put(TASK_TYPE_NAME_TASK_DATA_KEY, task.getType().toString());
        }

        if (!task.containsKey(TASK_NAME)) {
            task.put(TASK_NAME, task.getName());
        }

        if (!task.containsKey(TASK_DESCRIPTION) && task.getDescription() != null) {
            task.put(TASK_DESCRIPTION, task.getDescription());
        }
        
        StringBuilder sb = new StringBuilder();
        for (String keyName : task.getKeyNames()) {
            List<String> values = task.getList(keyName);
            for (String value : values) {
                // Backslashes are doubled because the properties format treats them as escapes, so
                // "C:\dir" is written as "C:\\dir". A key with several values produces one line
                // per value. Commas are escaped too, since the import splits values at commas.
                sb.append(keyName + "=" + value.replace("\\", "\\\\").replace(",", "\\,") + System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }
     
    public static Collection<Task> createTasksFromPropertiesFile(String dirPath) {
        Collection<Task> tasks = Lists.newArrayList();
        
        File f = new File(dirPath);
        // A path that does not exist yields an empty collection, not an error. The "-" path skips
        // this check because it stands for standard input.
        if (!f.exists() && !"-".equals(dirPath)) {
            return tasks;
        }
        
        String[] filePathes = null;
        // The path is loaded as a single properties file, so the collection holds at most one
        // task.
        filePathes = new String[]{dirPath};
        
        Configuration config = null;
        for (String filePath : filePathes) {
            config = loadConfigurationFromProperties(filePath);
            Multimap<String, String> map = ConfigurationUtils.convertToMultimap(config);
            tasks.add(createTaskFromMap(map, filePath));
        }
        
        return tasks;
    }

    /**
     * Creates a single task from the map {@param map}
     * 
     * @param map
     * @param filePath 
     */
    private static Task createTaskFromMap(Multimap<String, String> map, String filePath) {
        String name = null;
        String description = null;
        TaskType taskType = null;
        
        for (Map.Entry<String, String> e : map.entries()) {
            // Each loop takes the first matching entry and removes all values of its key. The
            // break must follow removeAll at once, because changing the multimap while iterating
            // its entries would invalidate the iterator.
            if (e.getKey().equalsIgnoreCase(TASK_NAME)) {
                name = e.getValue();
                map.removeAll(e.getKey());
                break;
            }
        }
        
        for (Map.Entry<String, String> e : map.entries()) {
            if (e.getKey().equalsIgnoreCase(TASK_TYPE_NAME_TASK_DATA_KEY)) {
                // An unknown type name makes valueOf throw IllegalArgumentException; a missing
                // taskType key leaves the type null.
                taskType = TaskType.valueOf(e.getValue());
                map.removeAll(e.getKey());
                break;
           }
        }
        
        for (Map.Entry<String, String> e : map.entries()) {
            if (e.getKey().equalsIgnoreCase(TASK_DESCRIPTION)) {
                description = e.getValue();
                map.removeAll(e.getKey());
                break;
           }
        }
        
        Task task = new Task(name, taskType);
        task.setDescription(description);
        // If a reserved key appears twice with different case, only the first is consumed and the
        // other stays here as ordinary data.
        task.putAll(map);
               
        return task;
    }

    public static Configuration loadConfigurationFromProperties(String propsFilePath) {
        PropertiesConfiguration conf = new PropertiesConfiguration();
        try {
            // Load failures, from standard input or from a file, become an unchecked DataException
            // that names the path.
            if ("-".equals(propsFilePath)) {
                conf.load(new BufferedReader(new InputStreamReader(System.in)));
            } else {
                conf.load(propsFilePath);
            }
        } catch (ConfigurationException e) {
            throw new DataException("Error loading task properties file " + propsFilePath, e);
        }
        
        return conf;
    }
    
}
