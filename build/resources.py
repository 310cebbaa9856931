#!/usr/bin/env python3
"""Build step: unpacks the libraries' aars onto the class path and links their resources and the app's
with Debian's aapt2 against the API 29 framework-res.apk into target/resources.ap_ for Robolectric.
The given R.java files keep their ids (--stable-ids); R is generated for the other library packages only."""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
work = os.path.join(target, "res-work")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
framework = "/usr/share/android-framework-res/framework-res.apk"
app_package = "ir.belsara.dr.assistant"
given_r = {app_package: "src/main/java/ir/belsara/dr/assistant/R.java",
           "androidx.fragment": "src/main/java/androidx/fragment/R.java"}


def run(*cmd):
    subprocess.run(cmd, check=True)


def too_new(folder):  # qualifier folders -v31 and newer are unknown to the API 29 framework
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) >= 31


def unpack(aar, res_dir):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                jar = os.path.join(work, "jar.tmp")
                with open(jar, "wb") as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    j.extractall(classes, [n for n in j.namelist() if not n.startswith("META-INF")])
            elif name.startswith("res/") and not name.endswith("/") and not too_new(name.split("/")[1]):
                z.extract(name, res_dir)
        manifest = z.read("AndroidManifest.xml").decode()
    return re.search(r'package="([^"]+)"', manifest).group(1)


def inline_macros(res_dirs):  # this aapt2 does not know <macro>; each is a single reference
    files = [f for d in res_dirs for f in glob.glob(os.path.join(d, "res", "*", "*.xml"))]
    macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
    values = {}
    for f in files:
        values.update(macro.findall(open(f, encoding="utf-8").read()))
    for f in files:
        text = open(f, encoding="utf-8").read()
        new = re.sub(r"@macro/([\w.]+)", lambda m: values[m.group(1)].strip(), macro.sub("", text))
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def lstar_apk():  # android:attr/lStar (API 31) that core's ColorStateListItem names
    d = os.path.join(work, "lstar")
    os.makedirs(os.path.join(d, "res", "values"), exist_ok=True)
    open(os.path.join(d, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(d, "res", "values", "public.xml"), "w").write(
        '<resources><attr name="lStar" format="float"/>'
        '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    apk = os.path.join(work, "lstar.apk")
    run("aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
        "-S", os.path.join(d, "res"), "-F", apk)
    return apk


def stable_ids(path):
    lines = set()
    for r in given_r.values():
        text = open(os.path.join(base, r), encoding="utf-8").read()
        for kind, body in re.findall(r"static final class (\w+) \{(.*?)\n        private", text, re.S):
            if kind == "styleable":
                arrays = dict(re.findall(r"int\[\] (\w+) = \{([^}]*)\}", body))
                for name, index in re.findall(r"int (\w+) = (\d+);", body):
                    owner = max((a for a in arrays if name.startswith(a + "_")), key=len)
                    attr = name[len(owner) + 1:]
                    value = int(arrays[owner].split(",")[int(index)])
                    if not attr.startswith("android_") and value >> 24 == 0x7f:
                        lines.add("%s:attr/%s = 0x%08x" % (app_package, attr, value))
            else:
                for name, value in re.findall(r"int (\w+) = (\d+);", body):
                    if kind == "style":
                        name = name.replace("_", ".")
                    lines.add("%s:%s/%s = 0x%08x" % (app_package, kind, name, int(value)))
    open(path, "w").write("\n".join(sorted(lines)) + "\n")


def main():
    shutil.rmtree(work, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(work)
    os.makedirs(classes, exist_ok=True)
    libs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        res_dir = os.path.join(work, os.path.basename(aar)[:-4])
        package = unpack(aar, res_dir)
        if package not in given_r:
            packages.append(package)
        if os.path.isdir(os.path.join(res_dir, "res")):
            libs.append(res_dir)
    inline_macros(libs)
    links = []
    for d in libs + [os.path.join(base, "src", "main")]:
        out = d.rstrip("/") + ".res.zip" if d in libs else os.path.join(work, "app.res.zip")
        run("aapt2", "compile", "--dir", os.path.join(d, "res"), "-o", out)
        links += ["-R", out]
    ids = os.path.join(work, "stable-ids.txt")
    stable_ids(ids)
    run("aapt2", "link", "-o", os.path.join(target, "resources.ap_"), "-I", framework, "-I", lstar_apk(),
        "--manifest", os.path.join(base, "src", "main", "AndroidManifest.xml"), "--auto-add-overlay",
        *links, "--stable-ids", ids, "--java", gen, "--extra-packages", ":".join(sorted(set(packages))),
        "--min-sdk-version", "24", "--target-sdk-version", "34", "--no-version-vectors")
    os.remove(os.path.join(gen, *app_package.split("."), "R.java"))


main()
