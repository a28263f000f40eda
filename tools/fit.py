#!/usr/bin/env python3
"""Developer tool: finds which files of a candidate set compile with the build, by compiling
(Kotlin, then javac) and setting aside the files that have errors, until what is left compiles.

  tools/fit.py [--keep-list] CANDIDATE_FILE...   (paths as in not-in-build.txt; none = every listed file)

The files that compile leave not-in-build.txt; the rest stay. Why each file was set aside (its errors in the round it failed): target/fit/errors.txt;
a file set aside in a later round may only fail because of a file set aside before it.
Needs android-deps built once (mvn -q compile -pl android-deps).
"""
import os, re, subprocess, sys, shutil, glob

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
M2 = os.path.expanduser("~/.m2/repository")
OUT = os.path.join(ROOT, "target", "fit")
LIST = os.path.join(ROOT, "not-in-build.txt")


def jar(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.jar"


KOTLINC = ":".join([jar("org.jetbrains.kotlin", "kotlin-compiler", "2.1.21"),
                    jar("org.jetbrains.kotlin", "kotlin-stdlib", "2.1.21"),
                    jar("org.jetbrains.kotlin", "kotlin-script-runtime", "2.1.21"),
                    jar("org.jetbrains.kotlin", "kotlin-reflect", "1.6.10"),
                    jar("org.jetbrains.intellij.deps", "trove4j", "1.0.20200330"),
                    jar("org.jetbrains.kotlinx", "kotlinx-coroutines-core-jvm", "1.8.0"),
                    jar("org.jetbrains", "annotations", "13.0")])


def classpath():
    cpfile = os.path.join(OUT, "cp.txt")
    if not os.path.exists(cpfile):
        os.makedirs(OUT, exist_ok=True)
        subprocess.run(["mvn", "-q", "dependency:build-classpath", "-pl", "android-deps",
                        f"-Dmdep.outputFile={cpfile}", "-Dmdep.includeScope=compile"], cwd=ROOT, check=True,
                       stdout=subprocess.DEVNULL)
        with open(cpfile) as f:
            cp = f.read().strip()
        allj = jar("org.robolectric", "android-all", "15-robolectric-14663667-2")
        with open(cpfile, "w") as f:
            f.write(":".join([os.path.join(ROOT, "android-deps/target/classes"), cp, allj]))
    return open(cpfile).read().strip()


def read_list():
    return [l for l in open(LIST).read().splitlines()]


def listed(lines):
    return {re.split(r"\s", l, 1)[0] for l in lines if l.strip()}


def compile_round(files, cp):
    """returns {file: [errors]} for the files (repo paths) that fail; {} when all compile"""
    kt = [f for f in files if f.endswith(".kt")]
    stubs = [p for p in glob.glob(os.path.join(ROOT, "stubs/java/**/*.*"), recursive=True) if p.endswith((".kt", ".java"))]
    ktout = os.path.join(OUT, "kotlin"); shutil.rmtree(ktout, ignore_errors=True)
    srcs = [os.path.join(ROOT, f) for f in files] + stubs
    errs = {}
    if kt:
        with open(os.path.join(OUT, "kargs"), "w") as a:
            a.write("\n".join(["-cp", cp, "-d", ktout, "-jvm-target", "17", "-no-stdlib", "-no-reflect", "-nowarn",
                               "-Xmulti-platform", "-Xsuppress-version-warnings"] + srcs))
        kstd = ":".join([jar("org.jetbrains.kotlin", "kotlin-stdlib", "2.1.21")])
        r = subprocess.run(["java", "-Xmx5g", "-Xss4m", "-cp", KOTLINC, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
                            "@" + os.path.join(OUT, "kargs")], capture_output=True, text=True, cwd=ROOT)
        out = r.stdout + r.stderr
        open(os.path.join(OUT, "kotlin.log"), "w").write(out)
        for m in re.finditer(r"^(?:e: )?(?:file://)?(\S+?\.(?:kt|java)):(\d+):(\d+):? (?:error: )?(.*)$", out, re.M):
            f = os.path.relpath(os.path.join(ROOT, m.group(1)), ROOT)
            errs.setdefault(f, []).append(f"{m.group(2)}: {m.group(4)}")
        if r.returncode != 0 and not errs:
            print(out[-3000:]); sys.exit("kotlinc failed without file errors")
        if errs:
            return errs
    java = [os.path.join(ROOT, f) for f in files if f.endswith(".java")] + [p for p in stubs if p.endswith(".java")]
    if java:
        jout = os.path.join(OUT, "javac"); shutil.rmtree(jout, ignore_errors=True)
        with open(os.path.join(OUT, "jargs"), "w") as a:
            a.write("\n".join(["-cp", ktout + ":" + cp, "-d", jout, "-proc:none", "-nowarn", "-Xmaxerrs", "100000",
                               "-XDshould-stop.ifError=FLOW", "-encoding", "UTF-8", "--release", "17"] + java))
        r = subprocess.run(["javac", "-J-Xmx4g", "@" + os.path.join(OUT, "jargs")], capture_output=True, text=True, cwd=ROOT)
        out = r.stdout + r.stderr
        open(os.path.join(OUT, "javac.log"), "w").write(out)
        for m in re.finditer(r"^(\S+?\.java):(\d+): error: (.*)\n(?:.*\n){2}(?:\s+symbol: +(.*)\n)?", out, re.M):
            sym = f" [{m.group(4).strip()}]" if m.group(4) else ""
            errs.setdefault(os.path.relpath(os.path.join(ROOT, m.group(1)), ROOT), []).append(f"{m.group(2)}: {m.group(3)}{sym}")
        if r.returncode != 0 and not errs:
            print(out[-3000:]); sys.exit("javac failed without file errors")
    return errs


def main():
    args = sys.argv[1:]
    lines = read_list()
    out_of_build = listed(lines)
    cand = set(a for a in args if not a.startswith("--")) or set(out_of_build)
    cand &= out_of_build
    allfiles = sorted(os.path.relpath(p, ROOT) for p in glob.glob(os.path.join(ROOT, "src/main/java/**/*.*"), recursive=True)
                      if p.endswith((".kt", ".java")))
    inb = [f for f in allfiles if f not in out_of_build]
    trying = set(cand)
    cp = classpath()
    rnd = 0
    why = {}
    while True:
        rnd += 1
        files = inb + sorted(trying)
        errs = compile_round(files, cp)
        bad_base = [f for f in errs if f in inb]
        print(f"round {rnd}: {len(trying)} candidates, {len(errs)} files with errors"
              + (f" ({len(bad_base)} already in build!)" if bad_base else ""), flush=True)
        for k, v in errs.items():
            why.setdefault(k, (rnd, v))
        with open(os.path.join(OUT, "errors.txt"), "w") as f:
            for k, (r, v) in sorted(why.items()):
                f.write(f"{k} (set aside in round {r})\n" + "".join("    " + e + "\n" for e in v[:30]))
        if not errs:
            break
        if bad_base and not (set(errs) & trying):
            sys.exit("files already in the build fail: see target/fit/errors.txt")
        trying -= set(errs)
    joined = trying
    keep = [l for l in lines if not l.strip() or re.split(r"\s", l, 1)[0] not in joined]
    open(LIST, "w").write("\n".join(keep) + "\n")
    print(f"{len(joined)} files joined the build; {len(listed(keep))} stay on not-in-build.txt")


if __name__ == "__main__":
    main()
