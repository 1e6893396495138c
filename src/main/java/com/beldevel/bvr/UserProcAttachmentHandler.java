package com.beldevel.bvr;

import com.beldevel.api.procAtt.UserFunctionGroup;
import com.beldevel.bvr.compile.FunctionRegistry;
import com.beldevel.bvr.function.FunctionGroup;
import com.beldevel.bvr.function.UserPAUtil;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.BaseLogger;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * UserProcAttachmentHandler handles things related to creating function group that
 * user supplied.
 *
 */
public class UserProcAttachmentHandler {
    
    /**
     * Used when building the class loader fails. The original exception is kept as the cause.
     */
    private static final String LOAD_REG = "Failed to register user's procedural attachment";
    
    private static final String INTERNAL_INVALID_INPUT = "Internal error. Invalid input";
    
    /**
     * Used when the constructor lookup yields null.
     */
    private static final String FUNCGROUP_CONSTRUCTOR = "User's function "
            + "group does not have the expected constructor";
    
    /**
     * type name in procAtt description file for proc att functions that need to use
     * internal objects and methods.
     */
    public static final String TYPE_INTERNAL = "internal";

    /**
     * type name in procAtt description file for proc att functions that only use api.
     */
    public static final String TYPE_API = "api";

    private static final BaseLogger log = new BaseLogger(UserProcAttachmentHandler.class);

    /**
     * The three maps share one key, the function group name. They are filled either by
     * extractProcAttachmentInfo or by the four-argument constructor.
     */
    private Map<String, String> name2ClassName = new HashMap<String, String>();

    private Map<String, String> name2JarPath = new HashMap<String, String>();

    private Map<String, String> name2Type = new HashMap<String, String>();

    /**
     * A set, so a library path listed twice is kept once.
     */
    private Set<String> libPaths = new HashSet<String>();

    /**
     * Constructs UserProcAttachment object.
     */
    public UserProcAttachmentHandler() {
    }

    /**
     * Constructs a handler for exactly one function group.
     * @param name2JarPath
     *            a Map of function group name to the path of its jar file
     * @param name2ClassName
     *            a Map of function group name to its class name
     * @param libPaths
     *            paths of the dependent libraries
     * @param name2Type
     *            a Map of function group name to its type
     * @throws Exception if the input is incomplete or invalid
     */
    public UserProcAttachmentHandler(Map<String, String> name2JarPath, Map<String, String> name2ClassName,
            Set<String> libPaths, Map<String, String> name2Type) throws Exception {

        // All four arguments are required, but libPaths may be empty.
        if (libPaths == null || name2ClassName == null || name2JarPath == null || name2Type == null) {
            throw new Exception(
                    "Input parameters to UserProcAttchmentHandler must not be null");
        }

        // Each map must hold exactly one entry. The handler describes a single function group.
        if (name2ClassName.size() != 1 || name2Type.size() != 1 
                || name2JarPath.size() != 1) {
            throw new Exception(
                    "Input parameters should contain information to construct "
                            + "exactly one function group");
        }

        // The class-name map's only key decides the group name. The get calls below fail if the
        // other maps use a different key.
        String fgName = name2ClassName.keySet().iterator().next();
        
        String fgType;
        if ((fgType = name2Type.get(fgName)) == null) {
            throw new Exception("Type of function group " + fgName + " is not specified");
        }
        // Only the exact, case-sensitive values "api" and "internal" are accepted here. The file
        // parser instead turns any other value into "api".
        if(!TYPE_API.equals(fgType) && !TYPE_INTERNAL.equals(fgType)) {
            throw new Exception("Type of function group " + fgName + " must be have value "
                    + TYPE_API + " or " + TYPE_INTERNAL + ".");
        }

        if (name2ClassName.get(fgName) == null) {
            throw new Exception("The class name for the function group "
                    + fgName + " is not supplied.");
        }
        
        if (name2JarPath.get(fgName) == null) {
            throw new Exception(
                    "The path for the jar file for the function group "
                            + fgName + " is not supplied.");
        }
        
        // The caller's collections are stored as they are, so later changes by the caller are seen
        // here.
        this.libPaths = libPaths;
        this.name2ClassName = name2ClassName;
        this.name2JarPath = name2JarPath;
        this.name2Type = name2Type;

    }

    /**
     * extract information needed to create a user procedural attachment.
     * @param filePath
     *            the path of the description file containing information. The file
     *            variables and format:
     * 
     *            name=fgname(represents the name of this function group)
     *            #one of the value can be 'api' or 'internal'. If omit, defaulted
     *            to 'api'
     *            type = internal
     *            
     *            class=className(full qualified name for the file that contains
     *            user defined function class; for type 'api' the class must
     *            implement {@link UserFunctionGroup})
     * 
     *            #you can put the full name of the jar file here. If the name of
     *            the jar file is sufficient, you can also put the full path of the
     *            jar file here.
     *            jar=jarFile \n
     *            #the path may vary depending on deployment place. So put the jar
     *            here \n lib=libpath  (replace libpath with real path that 
     *            contains the jar file); further lines are taken as more lib paths
     * @return <code>true</code> if the file was read and is complete
     */
    public boolean extractProcAttachmentInfo(String filePath) {

        // Returns false without reading when the path is null or empty.
        if (filePath == null || filePath.length() <= 0) {
            return false;
        }

        List<String> lines = MiscBvrUtils.readLinesInFile(filePath,
                "utf8");
        // A null line list is taken as a failure to read the file.
        if (lines == null) {
            return false;
        }
        
        // Transitions: INIT goes to TYPE on a name line. TYPE goes to NAME on a type line, or to
        // CLASS on a class line. NAME goes to CLASS, CLASS goes to MAINJAR on a jar line, and
        // MAINJAR goes to DEPENDENTLIB on a lib line. Lines that do not fit the current state are
        // ignored.
        ProcAttParseState state = ProcAttParseState.INIT;
        String name = null;
        String type = null;
        String jarPath;
        
        String className = null;

        int idxOfEq;
        for (String line : lines) {
            line = line.trim();
            // Blank and '#' lines are skipped in every state, DEPENDENTLIB included.
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            switch (state) {
            case INIT:
                idxOfEq = line.indexOf("=");
                // Requires a non-empty key. A line starting with '=' is ignored.
                if (idxOfEq > 0) {
                    String title = line.substring(0, idxOfEq).trim();
                    if (title.equals("name")) {
                        // An empty name leaves the state at INIT, so a later name line can still
                        // supply it.
                        if (line.length() > idxOfEq + 1) {
                            name = line.substring(idxOfEq + 1).trim();
                            if(name.length() > 0) {
                                state = ProcAttParseState.TYPE;
                            }                           
                        }
                    }
                }
                break;
            case TYPE:
                idxOfEq = line.indexOf("=");
                // Records "api" as the default before looking at the line, so a class line may
                // follow the name directly with no type line.
                this.getName2Type().put(name, TYPE_API);
                if (idxOfEq > 0) {
                    String title = line.substring(0, idxOfEq);
                    if (title.trim().equals("type")) {
                        if (line.length() > idxOfEq + 1) {
                            // Any value other than "internal", including an empty one, is stored
                            // as "api".
                            type = line.substring(idxOfEq + 1).trim();                         
                            if (TYPE_INTERNAL.equals(type)) {
                                this.getName2Type().put(name,
                                        TYPE_INTERNAL);
                            } else {
                                this.getName2Type().put(name, TYPE_API);
                            }
                            state = ProcAttParseState.NAME;
                        }
                        break;
                    } else if (title.trim().equals("class")) { 
                        if (line.length() > idxOfEq + 1) {
                            className = line.substring(idxOfEq + 1).trim();
                            // An empty class value is not recorded, but the state still advances
                            // to CLASS.
                            if(className.length() > 0) {
                                this.getName2ClassName().put(name, className);
                            }                           
                            state = ProcAttParseState.CLASS;
                        }
                        break;
                    }                  
                }
                break;
            // After a type line, only a class line moves the parse forward.
            case NAME:
                idxOfEq = line.indexOf("=");
                if (idxOfEq > 0) {
                    String title = line.substring(0, idxOfEq);
                    if (title.trim().equals("class")) {
                        if (line.length() > idxOfEq + 1) {
                            className = line.substring(idxOfEq + 1).trim();
                            if(className.length() > 0) {
                                this.getName2ClassName().put(name, className);
                            }                           
                            state = ProcAttParseState.CLASS;
                        }
                    }
                }
                break;
            case CLASS:
                idxOfEq = line.indexOf("=");
                if (idxOfEq > 0) {
                    String title = line.substring(0, idxOfEq).trim();
                    if (title.equals("jar")) {
                        if (line.length() > idxOfEq + 1) {
                            jarPath = line.substring(idxOfEq + 1).trim();
                            if(jarPath.length() > 0) {
                                this.getName2JarPath().put(name, jarPath);
                            }                          
                            state = ProcAttParseState.MAINJAR;
                            // name and className were set on the way here and jarPath was just
                            // assigned, so this check passes at this point.
                            if (name == null || className == null || jarPath == null) {
                                return false;
                            }
                            // Clearing these means later lines cannot add a second group's class
                            // or jar.
                            name = null;
                            className = null; 
                        }
                    }
                }
                break;
            case MAINJAR:
                idxOfEq = line.indexOf("=");
                if (idxOfEq > 0) {
                    String title = line.substring(0, idxOfEq).trim();
                    // The state advances even if the lib value is empty.
                    if (title.equals("lib")) {
                        state = ProcAttParseState.DEPENDENTLIB;
                        if (line.length() > idxOfEq + 1) {
                            String path = line.substring(idxOfEq + 1).trim();
                            if(path.length() > 0) {
                                this.getLibPaths().add(path);
                            }
                        }
                    }
                }
                break;
            case DEPENDENTLIB:
                // Every later non-blank, non-'#' line is taken as a library path after trimming,
                // even if it contains '='. The case falls through to default, which only breaks.
                this.getLibPaths().add(line);
            default:
                break;
            }
        }

        // A file is complete once its jar line is read. Lib lines are optional.
        if (state == ProcAttParseState.DEPENDENTLIB
                || state == ProcAttParseState.MAINJAR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the user defined function groups and registers them with the
     * given registry.
     * 
     * @param factory
     *            thing factory object.
     * @param config
     *            configuration object.
     * @param registry
     *            function registry receiving the groups.
     * @throws Exception if anything goes wrong
     */
    public void registerUserFunctionGroup(ThingFactory factory,
            Configuration config, FunctionRegistry registry) throws Exception {

        if (factory == null || config == null || registry == null) {
            throw new Exception(INTERNAL_INVALID_INPUT);
        }

        Set<Map.Entry<String, String>> group2ClassName = getName2ClassName()
                .entrySet();
        FunctionGroup group = null;

        CustomBuiltinFuncLoader cl;
        try {
            // One loader over all library paths serves every group. Its parent is the loader of
            // this class.
            String[] libPaths = getLibPaths().toArray(new String[] {});
            URL[] libs = CustomBuiltinFuncLoader.path2URL(libPaths);
            cl = new CustomBuiltinFuncLoader(libs, this.getClass().getClassLoader());
        } catch (Exception e) {
            throw new Exception(LOAD_REG, e);
        }

        for(Map.Entry<String, String> groupNameEntry:group2ClassName) {
            String groupName = groupNameEntry.getKey();
            // A group with no recorded type takes the "api" branch below.
            String type = getName2Type().get(groupName);
            String className = groupNameEntry.getValue();
            // File path with .jar extension
            cl.addFile(getName2JarPath().get(groupName));
            
            // A missing class propagates as ClassNotFoundException.
            Class<?> userClass = cl.loadClass(className);

            //invoke the customed constructor if type is internal
            if (TYPE_INTERNAL.equals(type)) {
                // getConstructor matches the exact runtime classes of factory and config. The user
                // class needs a public constructor declared with exactly those types, or
                // NoSuchMethodException propagates.
                Constructor<?> constructor = userClass
                        .getConstructor(factory.getClass(),
                                config.getClass());
                if (constructor != null) {
                    // The instance must be a FunctionGroup, or ClassCastException is thrown.
                    group = (FunctionGroup) constructor.newInstance(new Object[] {
                            factory, config });
                    registry.register(group); 
                } else {
                    cl.close();
                    throw new Exception(FUNCGROUP_CONSTRUCTOR);
                }
            } else { //call the default constructor
                // Needs a public no-argument constructor. The instance must implement
                // UserFunctionGroup and is wrapped before registration.
                Constructor<?> constructor = userClass.getConstructor();
                if (constructor != null) {
                    UserFunctionGroup userFG = (UserFunctionGroup) constructor
                            .newInstance(new Object[] {});  
                    registry.register(new UserPAUtil().wrappedUserFunctionGroup(userFG, log));
                } else {
                    cl.close();
                    throw new Exception(FUNCGROUP_CONSTRUCTOR);
                }

            }   
        }
        //tell cl no more file loading
        cl.close();
    }

    /**
     * These accessors return the live collections, and the parser writes through them.
     */
    Map<String, String> getName2ClassName() {
        return name2ClassName;
    }

    Map<String, String> getName2JarPath() {
        return name2JarPath;
    }

    Map<String, String> getName2Type() {
        return name2Type;
    }

    Set<String> getLibPaths() {
        return libPaths;
    }

    /**
     * Reads a description file and prints what was extracted from it.
     * @param args n/a
     */
    public static void main(String[] args) {
        // Fixed path for a manual check of the parser.
        String filePath = "/Users/someuser/tmp/procAttDesc.txt";
        UserProcAttachmentHandler handler = new UserProcAttachmentHandler();
        if (handler.extractProcAttachmentInfo(filePath)) {
            System.out.println("libPath:\n" + handler.getLibPaths());
            System.out.println("name2JarPath\n" + handler.getName2JarPath());
            System.out.println("name2ClassName\n"
                    + handler.getName2ClassName());
            System.out.println("name2Type\n" + handler.getName2Type());
        } else {
            System.out.println("Invalid input file");
        }
    }
    
    /**
     * States used in parsing the procedural attachment description file.
     */
    private enum ProcAttParseState {
        INIT, NAME, TYPE, CLASS, MAINJAR, DEPENDENTLIB;
    }
    
}
