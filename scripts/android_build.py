#!/usr/bin/env python3
"""generate-sources step of pom.xml (exec-maven-plugin):

    python3 scripts/android_build.py <basedir> <build dir> <android-all jar> [extra R packages, ':'-separated]

1. copies src/main/java to <build>/kit-src, leaving out what kit-leave-out.txt lists (globs, relative to src/main/java),
   and adds the stand-ins of stubs/java
2. unpacks every AAR in <build>/aar-files (put there by maven-dependency-plugin): classes.jar and libs/*.jar into
   <build>/classes (META-INF/*.kotlin_module included: Kotlin needs them for top-level functions), the rest into <build>/aars
3. copies src/main/res and every AAR's res/ to <build>/aar-res, rewrites them for aapt v1 (aapt1_compat.py), runs
   aapt -> R.java of the app, of every library package and of the extra packages in <build>/generated-sources/r,
   and <build>/robolectric/resources.ap_
4. writes <build>/test-classes/com/android/tools/test_config.properties (and robolectric.properties with sdk=35
   unless src/test/resources has one)
Needs: apt-get update && apt-get install -y aapt android-framework-res   (and a JDK: javap)
"""
import fnmatch, glob, os, re, shutil, subprocess, sys, zipfile
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import aapt1_compat

FRAMEWORK = os.environ.get("ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk")

def main(base, build, android_all, extra=""):
    j = lambda *p: os.path.join(build, *p)
    manifest, res = os.path.join(base, "src/main/AndroidManifest.xml"), os.path.join(base, "src/main/res")
    if not shutil.which("aapt") or not os.path.exists(FRAMEWORK):
        sys.exit("aapt or framework-res.apk missing: apt-get update && apt-get install -y aapt android-framework-res unzip")
    pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)

    # 1. sources minus the leave-out list
    src, out = os.path.join(base, "src/main/java"), j("kit-src")
    lof = os.path.join(base, "kit-leave-out.txt")
    pats = [l.split("#")[0].strip() for l in open(lof)] if os.path.exists(lof) else []
    pats = [p for p in pats if p]
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(src, out, ignore=lambda d, names: [
        n for n in names if any(fnmatch.fnmatch(os.path.relpath(os.path.join(d, n), src), p) for p in pats)])
    # the stand-ins for outside code (stubs/java) are compiled with the app's own sources
    if os.path.isdir(os.path.join(base, "stubs/java")):
        shutil.copytree(os.path.join(base, "stubs/java"), out, dirs_exist_ok=True)
    print(f"kit-src: {sum(len(f) for _, _, f in os.walk(out))} source files, leave-out patterns: {len(pats)}")

    # 2. AARs
    os.makedirs(j("classes"), exist_ok=True)
    aars = []
    for f in sorted(os.listdir(j("aar-files"))):
        d = j("aars", f[:-4]); aars.append(d)
        if os.path.exists(d) and os.path.getmtime(d) >= os.path.getmtime(j("aar-files", f)):
            continue
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(j("aar-files", f)) as z:
            z.extractall(d)
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(j("classes"), [n for n in z.namelist() if n != "META-INF/MANIFEST.MF"])

    # 3. resources
    rob = j("robolectric"); os.makedirs(rob, exist_ok=True)
    shutil.rmtree(j("aar-res"), ignore_errors=True)
    dirs = []
    for name, r in [("_app", res)] + [(os.path.basename(d), os.path.join(d, "res")) for d in aars]:
        if os.path.isdir(r) and os.listdir(r):
            shutil.copytree(r, j("aar-res", name)); dirs.append(j("aar-res", name))
    fw = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
    public = set(re.findall(r"spec resource 0x\w+ android:([\w-]+/[\w.]+): flags=0x4", fw))
    parked = aapt1_compat.prepare(public, dirs)
    pkg_of = lambda d: re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml")).read()).group(1)
    extras = sorted(set(filter(None, extra.split(":"))) - {pkg})
    shutil.rmtree(j("generated-sources/r"), ignore_errors=True); os.makedirs(j("generated-sources/r"))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest, "-I", FRAMEWORK]
    for d in dirs:
        cmd += ["-S", d]                        # first = highest priority: the app's own res
    if os.path.isdir(os.path.join(base, "src/main/assets")):
        cmd += ["-A", os.path.join(base, "src/main/assets")]
    cmd += ["--extra-packages", ":".join(extras)] if extras else []
    cmd += ["-J", j("generated-sources/r"), "-F", os.path.join(rob, "resources.ap_")]
    open(os.path.join(rob, "aapt-command.txt"), "w").write(" ".join(cmd) + "\n")
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit("aapt failed:\n" + (r.stderr + r.stdout)[-6000:])
    if parked:   # put API 30+ attrs back into the styleables (ids from android-all's android.R$attr)
        javap = os.path.join(os.environ.get("JAVA_HOME", ""), "bin", "javap")
        javap = javap if os.path.exists(javap) else "javap"
        ids = subprocess.run([javap, "-cp", android_all, "-constants", "android.R$attr"], capture_output=True, text=True, check=True).stdout
        aapt1_compat.patch_r(dict((n, int(v)) for n, v in re.findall(r"int (\w+) = (-?\d+);", ids)), parked, j("generated-sources/r"))
    # library R classes, as AGP makes them: the symbols of the AAR's R.txt with the app's final ids
    # (aapt's --extra-packages would give each of the ~60 packages ALL resources: 270 MB of R.java)
    app_r = re.sub(r"/\*.*?\*/", "", open(j("generated-sources/r", *pkg.split("."), "R.java")).read(), flags=re.S)
    decl = {}
    for cls, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", app_r, re.S):
        for m in re.finditer(r"public static final int(\[\])? (\w+)\s*=[^;]*;", body):
            decl[(cls, m[2])] = m[0]
    syms = {}
    for d in aars:
        rtxt = os.path.join(d, "R.txt")
        if os.path.exists(rtxt):
            for l in open(rtxt):
                w = l.split()
                if len(w) > 2:
                    syms.setdefault(pkg_of(d), set()).add((w[1], w[2], w[0]))
        elif os.path.isdir(os.path.join(d, "res")) and os.listdir(os.path.join(d, "res")):  # no R.txt: all
            syms.setdefault(pkg_of(d), set()).update((c, n, "") for c, n in decl)
    missing = 0
    for p, ss in syms.items():
        if p in extras or p == pkg:
            continue
        classes = {}
        for c, n, t in sorted(ss):
            missing += (c, n) not in decl
            classes.setdefault(c, []).append(decl.get((c, n)) or f"public static final {t} {n} = {'{}' if '[' in t else 0};")
        os.makedirs(j("generated-sources/r", *p.split(".")), exist_ok=True)
        with open(j("generated-sources/r", *p.split("."), "R.java"), "w") as f:
            f.write(f"package {p};\n\npublic final class R {{\n" + "".join(
                f"    public static final class {c} {{\n" + "".join(f"        {x}\n" for x in xs) + "    }\n"
                for c, xs in classes.items()) + "}\n")
    print(f"aapt: {len(dirs)} res dirs; R classes: {pkg} (all), {extras} (all), {len(syms)} AAR packages (their R.txt; "
          f"{missing} symbols not in the app's R, given 0)")

    # 4. Robolectric
    os.makedirs(j("test-classes/com/android/tools"), exist_ok=True)
    with open(j("test-classes/com/android/tools/test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={os.path.join(rob, 'resources.ap_')}\nandroid_merged_manifest={manifest}\n"
                f"android_custom_package={pkg}\n")
    if not os.path.exists(os.path.join(base, "src/test/resources/robolectric.properties")):
        open(j("test-classes/robolectric.properties"), "w").write("sdk=35\n")

if __name__ == "__main__":
    main(*sys.argv[1:])
